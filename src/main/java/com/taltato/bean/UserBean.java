/*
 * Serializable user profile holding name, id, first-weight price, an ad flag, an iPass string and
 * a kmsg value.
 */
package com.taltato.bean;

import java.io.Serializable;

/**
 * 用户信息
 * 
 */
public class UserBean implements Serializable {

	private String userName;
	private String userId;// 用户id

	/**
	 * Has only a getter, so every new instance returns this initial value; deserialization
	 * restores whatever was written.
	 */
	private String kmsg = "YOUR_KMSG_KEY";
	/**
	 * Price kept as text and null until set.
	 */
	private String firstPrice; // 首重价格
	private String adFlag;
	private String iPass ; 

	

	public String getAdFlag() {
		return adFlag;
	}

	public void setAdFlag(String adFlag) {
		this.adFlag = adFlag;
	}

	public String getFirstPrice() {
		return firstPrice;
	}

	public void setFirstPrice(String firstPrice) {
		this.firstPrice = firstPrice;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getKmsg() {
		return kmsg;
	}

	public String getiPass() {
		return iPass;
	}

	public void setiPass(String iPass) {
		this.iPass = iPass;
	}

}
