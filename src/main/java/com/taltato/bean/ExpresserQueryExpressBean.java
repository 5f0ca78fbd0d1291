/*
 * Serializable record of one parcel from a courier's daily scan, holding sender and recipient
 * contact data, status, code, photo, password, terminal address and payment details, all as
 * strings. The constants at the top are string status codes for the order stages, from awaiting
 * drop-in to shipped. The status field is a free string, and nothing in the class checks it
 * against them.
 */
package com.taltato.bean;

import java.io.Serializable;

/**
 * 快递员日扫描结果Bean
 * 
 */
public class ExpresserQueryExpressBean implements Serializable {

	/**
	 * Status codes are Strings, so compare them with equals, not ==.
	 */
	public static final String WAITE_PUTIN = "100";// 标志 待投入（是刚刚下订单，待投柜）

	public static final String WAITE_GET_TASK = "102";// 待取（快递已投递柜门）
	// 私信日更新（快递员领取此任务）
	public static final String WAITE_GET_TASKSURE = "103";// 待取（快递已投递柜门）

	public static final String WAITE_GET = "104";// 待取（快递投递柜门）
	
	public static final String GET_BUT_NOT_GIVE_PRICE = "105";// 快递员取出，并且自己垫付1元	
	
	public static final String WAITE_USER_PAY = "106";// 待用户支付快递费，订单结束
	
	public static final String WAITE_EXPRESS = "107";// 已寄出，待快递员取走
	

	private String theSendName;
	private String theSendPhone;
	private String theSendAddress;
	private String theRecName;
	private String theRecPhone;
	private String theRecAddress;
	/**
	 * Expected to hold one of the status codes above, but any other string is accepted.
	 */
	private String status;
	private String code;
	private String sendImg;
	/**
	 * Kept as an ordinary string field, so it is written out whenever this object is serialized.
	 */
	private String password;
	private String terminalAddr;
	/**
	 * payStatus is separate from status, so an order's stage and its payment state are set
	 * independently.
	 */
	private String payStatus;
	private String payWay;
	/**
	 * Held as text, so a value like 12.50 keeps its formatting and must be parsed before
	 * arithmetic.
	 */
	private String formPrice;
	private String payAccount;
	
	

	

	public String getPayAccount() {
		return payAccount;
	}

	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

	public String getFormPrice() {
		return formPrice;
	}

	public void setFormPrice(String formPrice) {
		this.formPrice = formPrice;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getTerminalAddr() {
		return terminalAddr;
	}

	public void setTerminalAddr(String terminalAddr) {
		this.terminalAddr = terminalAddr;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSendImg() {
		return sendImg;
	}

	public void setSendImg(String sendImg) {
		this.sendImg = sendImg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTheSendAddress() {
		return theSendAddress;
	}

	public void setTheSendAddress(String theSendAddress) {
		this.theSendAddress = theSendAddress;
	}

	public String getTheSendPhone() {
		return theSendPhone;
	}

	public void setTheSendPhone(String theSendPhone) {
		this.theSendPhone = theSendPhone;
	}

	public String getTheSendName() {
		return theSendName;
	}

	public void setTheSendName(String theSendName) {
		this.theSendName = theSendName;
	}

	public String getTheRecAddress() {
		return theRecAddress;
	}

	public void setTheRecAddress(String theRecAddress) {
		this.theRecAddress = theRecAddress;
	}

	public String getTheRecPhone() {
		return theRecPhone;
	}

	public void setTheRecPhone(String theRecPhone) {
		this.theRecPhone = theRecPhone;
	}

	public String getTheRecName() {
		return theRecName;
	}

	public void setTheRecName(String theRecName) {
		this.theRecName = theRecName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
