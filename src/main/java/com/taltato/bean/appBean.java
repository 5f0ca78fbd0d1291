/*
 * Version information: an integer version code, a version name and a flag string, with getters
 * only.
 */
package com.taltato.bean;

/**
 * 版本信息
 */
public class appBean {
	private int verCode;
	private String verName;
	private String flag;

	public int getVerCode() {
		return verCode;
	}

	public String getVerName() {
		return verName;
	}

	public String getFlag() {
		return flag;
	}
}
