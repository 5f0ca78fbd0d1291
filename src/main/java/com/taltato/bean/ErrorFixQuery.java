/*
 * One repair record made of code, time, address, description, repairer, status and score, all
 * strings with getters only. It is Serializable, so SaveCache can write it to a file.
 */
package com.taltato.bean;

import java.io.Serializable;

/**
 * 报修记录
 */
public class ErrorFixQuery implements Serializable {
	private String code;
	private String datetime;
	private String address;
	private String info;
	private String repairer;
	private String status;
	private String score;

	public String getCode() {
		return code;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getAddress() {
		return address;
	}

	public String getInfo() {
		return info;
	}

	public String getRepairer() {
		return repairer;
	}

	public String getStatus() {
		return status;
	}

	public String getScore() {
		return score;
	}
}
