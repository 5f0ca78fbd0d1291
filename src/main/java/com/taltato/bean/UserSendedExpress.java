/*
 * Serializable record of a parcel the user sends. It holds sender and recipient details, courier
 * company, order and payment status, tracking number, cabinet, box and drawer, and courier phone,
 * photo and time. It also holds several timestamps, the price and a PostEntity reference. Every
 * field other than entity is a String, set and read one by one through accessors with no checks,
 * so the timestamps carry no enforced order.
 */
package com.taltato.bean;

import com.taltato.utils.logistics.PostEntity;

import java.io.Serializable;

/**
 * 用户寄出的快递
 * 
 */
public class UserSendedExpress implements Serializable {

	private String theID;
	private String theSendName;
	private String theSendPhone;
	private String theSendAddress;
	private String theRecName;
	private String theRecPhone;
	private String theRecAddress;
	private String companyName; // 快递公司名称
	/**
	 * status and payStatus are separate strings, so the shipping stage and the processing state
	 * are updated independently.
	 */
	private String status;
	private String payStatus;// 处理状态
	/**
	 * Tracking number, kept as text so letters and leading zeros survive.
	 */
	private String theWuLiuId; // 快递单号
	private String theAddress;
	/**
	 * Box and drawer are separate strings, so a location needs both.
	 */
	private String theBox;// whichBox 物理柜号
	private String theDrawer;// drawerNumber 抽屉号
	/**
	 * sendTime, orderTime, courierTime, userTime and payTime are all free strings; this class does
	 * not parse or compare them.
	 */
	private String sendTime;// 收取时间
	private String orderTime; // 下单时间

	private String payWay; // 支付方式
	private String courierPhone; // 载体的手机号
	private String courierIMG; // 载体的照片
	private String courierTime; // 载体寄件的时间

	/**
	 * The only non-String field. Java serialization of this object throws NotSerializableException
	 * if entity is non-null and PostEntity is not Serializable.
	 */
	private PostEntity entity;

	private String userTime;
	private String payTime; // 支付时间

	/**
	 * fromIMG is held as a String, so no image bytes are stored in this record.
	 */
	private String fromIMG;
	/**
	 * Price kept as text; parse before arithmetic.
	 */
	private String formPrice; // 费用

	/**
	 * Returns the held PostEntity itself, so changes made through it show up in this record.
	 */
	public PostEntity getEntity() {
		return entity;
	}

	public void setEntity(PostEntity entity) {
		this.entity = entity;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getCourierPhone() {
		return courierPhone;
	}

	public void setCourierPhone(String courierPhone) {
		this.courierPhone = courierPhone;
	}

	public String getCourierIMG() {
		return courierIMG;
	}

	public void setCourierIMG(String courierIMG) {
		this.courierIMG = courierIMG;
	}

	public String getUserTime() {
		return userTime;
	}

	public void setUserTime(String userTime) {
		this.userTime = userTime;
	}

	public String getCourierTime() {
		return courierTime;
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

	public String getTheWuLiuId() {
		return theWuLiuId;
	}

	public void setTheWuLiuId(String theWuLiuId) {
		this.theWuLiuId = theWuLiuId;
	}

	public void setCourierTime(String courierTime) {
		this.courierTime = courierTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getFormPrice() {
		return formPrice;
	}

	public void setFormPrice(String formPrice) {
		this.formPrice = formPrice;
	}

	public String getTheID() {
		return theID;
	}

	public void setTheID(String theID) {
		this.theID = theID;
	}

	public String getFromIMG() {
		return fromIMG;
	}

	public void setFromIMG(String fromIMG) {
		this.fromIMG = fromIMG;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getTheAddress() {
		return theAddress;
	}

	public void setTheAddress(String theAddress) {
		this.theAddress = theAddress;
	}

	public String getTheBox() {
		return theBox;
	}

	public void setTheBox(String theBox) {
		this.theBox = theBox;
	}

	public String getTheDrawer() {
		return theDrawer;
	}

	public void setTheDrawer(String theDrawer) {
		this.theDrawer = theDrawer;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
