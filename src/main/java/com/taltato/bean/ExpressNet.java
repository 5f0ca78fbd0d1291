/*
 * A service point with a code, an address and coordinates. Latitude and longitude are kept as
 * strings, and only the code and address can change after creation.
 */
package com.taltato.bean;

import java.io.Serializable;

/**
 * 快递网点
 */
public class ExpressNet implements Serializable {
	private String netCode;
	private String address;
	private String latitude;
	private String longitude;

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
