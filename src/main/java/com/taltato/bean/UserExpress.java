/*
 * Serializable record of a parcel the user receives: parcel code, database id, address, box and
 * drawer numbers, a time, the pickup password for this deposit and the arrival time. All are
 * strings with plain accessors.
 */
package com.taltato.bean;

import java.io.Serializable;

/**
 * 用户收取的快递
 * 
 */
public class UserExpress implements Serializable {

	private String packageCode; // 快递单号
	/**
	 * The database id is kept as a string, so it is passed on as-is rather than parsed.
	 */
	private String id; // 数据库id
	private String theAddress;
	private String theBox;
	private String theDrawer;// 抽屉号
	private String theDate;// 时间
	/**
	 * As a string the password keeps leading zeros, so 0123 stays four characters.
	 */
	private String thePwd;// 这次存件的取件密码
	private String theSendTime;//到达时间

	public String getPackageCode() {
		return packageCode;
	}

	public void setPackageCode(String packageCode) {
		this.packageCode = packageCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTheSendTime() {
		return theSendTime;
	}

	public void setTheSendTime(String theSendTime) {
		this.theSendTime = theSendTime;
	}

	public String getThePwd() {
		return thePwd;
	}

	public void setThePwd(String thePwd) {
		this.thePwd = thePwd;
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

	public String getTheDate() {
		return theDate;
	}

	public void setTheDate(String theDate) {
		this.theDate = theDate;
	}

	public String getTheAddress() {
		return theAddress;
	}

	public void setTheAddress(String theAddress) {
		this.theAddress = theAddress;
	}
}
