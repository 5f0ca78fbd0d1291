/*
 * Mutable holder for one entry of a charge list, keeping date, amount, payment method, bill type,
 * bill text and recharge method as strings with no validation.
 */
package com.taltato.bean;

/**
 *	收费列表的Bean
 *
 */
public class ExpressRecordBean {
	private String date;			//消费时间
	/**
	 * Kept as text, so callers must parse it before doing arithmetic; null until set.
	 */
	private String tvAmount;		//消费金额
	private String payWay;			//支付方式
	/**
	 * Nothing here restricts the value to the two kinds named.
	 */
	private String billType;		//账单方式：只要两种（寄件，取件）
	private String billStr;			//账单内容
	private String rechargeTyep;	//充值方式

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTvAmount() {
		return tvAmount;
	}

	public void setTvAmount(String tvAmount) {
		this.tvAmount = tvAmount;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getBillStr() {
		return billStr;
	}

	public void setBillStr(String billStr) {
		this.billStr = billStr;
	}

	public String getRechargeTyep() {
		return rechargeTyep;
	}

	public void setRechargeTyep(String rechargeTyep) {
		this.rechargeTyep = rechargeTyep;
	}

}
