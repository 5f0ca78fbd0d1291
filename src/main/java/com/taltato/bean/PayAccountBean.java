/*
 * Serializable holder for a payment account with a user phone, an account string, a contact name
 * and a test string.
 */
package com.taltato.bean;

import java.io.Serializable;

/**
 * 支付宝账户
 * 
 */
public class PayAccountBean implements Serializable {
	
	private String test;
	
	public String getTest() {
		return test;
	}

	public void setTest(String test) {
		this.test = test;
	}
	private String userPhone;
	private String account;
	private String contactName;// 联系人

	/**
	 * getPayAccount and setPayAccount read and write the field named account.
	 */
	public String getPayAccount() {
		return account;
	}

	public void setPayAccount(String payAccount) {
		this.account = payAccount;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	/**
	 * getCourierCom and setCourierCom read and write contactName.
	 */
	public String getCourierCom() {
		return contactName;
	}

	public void setCourierCom(String courierCom) {
		this.contactName = courierCom;
	}

}
