/*
 * Holds one deserialized server response: status, msg and error strings beside many optional lists
 * and single values, each present only when the response carried that kind of data. Every field
 * starts as null, so callers must null-check any list the response may lack. Getters return and
 * setters store the same list reference, with no copying, so a caller mutating a returned list
 * changes this object. Serializing an instance also needs every element class inside the lists to
 * be serializable.
 */
package com.taltato.utils;

import com.taltato.bean.ErrorFixQuery;
import com.taltato.bean.ExpressCompany;
import com.taltato.bean.ExpressNet;
import com.taltato.bean.ExpressRecordBean;
import com.taltato.bean.ExpresserQueryExpressBean;
import com.taltato.bean.PayAccountBean;
import com.taltato.bean.ReceiverBean;
import com.taltato.bean.UserBean;
import com.taltato.bean.UserExpress;
import com.taltato.bean.UserSendedExpress;
import com.taltato.bean.payTaskFeeBean;
import com.taltato.view.zmagecycleview.ADInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HttpResult implements Serializable {

	/**
	 * Each list is filled only by responses of the matching kind; for other responses it stays
	 * null rather than empty.
	 */
	private ArrayList<ADInfo> advertList;
	private ArrayList<ReceiverBean> recerList;
	private ArrayList<ExpressRecordBean> recordList;
	private ArrayList<ErrorFixQuery> errorfixList;
	private ArrayList<ExpresserQueryExpressBean> expresserQueryExpressList;
	private ArrayList<UserSendedExpress> userSendedExpressList;
	private ArrayList<ExpressCompany> expressCompanyList;
	private ArrayList<ExpressNet> expressNetList;
	private ArrayList<UserExpress> userExpressList;
	/**
	 * Entries are plain string-to-string maps with no typed bean, so key names are fixed only by
	 * whatever produces the data.
	 */
	private ArrayList<HashMap<String,String>> busList;
	
	/**
	 * status is kept as text, so callers check it by string comparison rather than as a number.
	 */
	private String msg, status;
	/**
	 * A single string value, separate from the lists, set when a response returns one image
	 * reference.
	 */
	private String img;
	
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public ArrayList<ExpressRecordBean> getRecordList() {
		return recordList;
	}

	public void setRecordList(ArrayList<ExpressRecordBean> recordList) {
		this.recordList = recordList;
	}

	/**
	 * Returns the stored list itself, so edits to it or to its maps show up in this result.
	 */
	public ArrayList<HashMap<String, String>> getBusList() {
		return busList;
	}

	public void setBusList(ArrayList<HashMap<String, String>> busList) {
		this.busList = busList;
	}

	/**
	 * Set only by responses that return user data, such as a login result; otherwise null.
	 */
	private UserBean user;
	private String thirdShare;
	
	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public String getThirdShare() {
		return thirdShare;
	}

	public void setThirdShare(String thirdShare) {
		this.thirdShare = thirdShare;
	}

	private ArrayList<PayAccountBean> accountList;
	private ArrayList<payTaskFeeBean> payTaskFeeList;

	public ArrayList<payTaskFeeBean> getPayTaskFeeList() {
		return payTaskFeeList;
	}

	public void setPayTaskFeeList(ArrayList<payTaskFeeBean> payTaskFeeList) {
		this.payTaskFeeList = payTaskFeeList;
	}
	
	
	public ArrayList<PayAccountBean> getAccountList() {
		return accountList;
	}

	public void setAccountList(ArrayList<PayAccountBean> accountList) {
		this.accountList = accountList;
	}
	public ArrayList<UserSendedExpress> getUserSendedExpressList() {
		return userSendedExpressList;
	}

	public void setUserSendedExpressList(
			ArrayList<UserSendedExpress> userSendedExpressList) {
		this.userSendedExpressList = userSendedExpressList;
	}
	/**
	 * Kept apart from msg, so a response can carry both an error text and a message.
	 */
	private String error;
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public ArrayList<ReceiverBean> getRecerList() {
		return recerList;
	}

	public void setRecerList(ArrayList<ReceiverBean> recerList) {
		this.recerList = recerList;
	}
	public ArrayList<ADInfo> getAdvertList() {
		return advertList;
	}

	public void setAdvertList(ArrayList<ADInfo> advertList) {
		this.advertList = advertList;
	}
	
	public ArrayList<ErrorFixQuery> getErrorfixList() {
		return errorfixList;
	}

	public void setErrorfixList(ArrayList<ErrorFixQuery> errorfixList) {
		this.errorfixList = errorfixList;
	}
	public ArrayList<ExpressCompany> getExpressCompanyList() {
		return expressCompanyList;
	}

	public void setExpressCompanyList(ArrayList<ExpressCompany> expressCompanyList) {
		this.expressCompanyList = expressCompanyList;
	}
	public ArrayList<ExpresserQueryExpressBean> getExpresserQueryExpressList() {
		return expresserQueryExpressList;
	}

	public void setExpresserQueryExpressList(ArrayList<ExpresserQueryExpressBean> expresserQueryExpressList) {
		this.expresserQueryExpressList = expresserQueryExpressList;
	}

	public ArrayList<ExpressNet> getExpressNetList() {
		return expressNetList;
	}

	public void setExpressNetList(ArrayList<ExpressNet> expressNetList) {
		this.expressNetList = expressNetList;
	}

	public ArrayList<UserExpress> getUserExpressList() {
		return userExpressList;
	}

	public void setUserExpressList(ArrayList<UserExpress> userExpressList) {
		this.userExpressList = userExpressList;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	
}
