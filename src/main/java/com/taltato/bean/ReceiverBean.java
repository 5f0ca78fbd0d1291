/*
 * A contact or recipient with an id, name, phone and address, all read-only strings. It is
 * Serializable, so SaveCache can store it.
 */
package com.taltato.bean;

import java.io.Serializable;

/**
 * 收件人/联系人
 */
public class ReceiverBean implements Serializable {
	private String recId;
	private String recName;
	private String recPhone;
	private String recAddr;

	public String getRecId() {
		return recId;
	}

	public String getRecName() {
		return recName;
	}

	public String getRecPhone() {
		return recPhone;
	}

	public String getRecAddr() {
		return recAddr;
	}
}
