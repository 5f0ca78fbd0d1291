/*
 * Holds one shipment's tracking result: company, tracking number, icon, status and a list of timed
 * tracking entries, all Java-serializable.
 */
package com.taltato.utils.logistics;

import java.io.Serializable;
import java.util.List;

/**
 * 物流信息：快递公司、单号、图标、状态和跟踪记录
 */
public class PostEntity implements Serializable {
	/**
	 * Only nu and status have setters; company, ico and data have getters only.
	 */
	private String company;
	private String nu;
	private String ico;
	private int status;
	/**
	 * TimeLineAdapter treats index 0 of this list as the newest entry.
	 */
	private List<Data> data;

	public String getCompany() {
		return company;
	}

	public String getNu() {
		return nu;
	}

	public void setNu(String nu) {
		this.nu = nu;
	}

	public String getIco() {
		return ico;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<Data> getData() {
		return data;
	}

	/**
	 * 一条跟踪记录
	 */
	public static class Data implements Serializable {
		private String time;
		private String context;

		public String getTime() {
			return time;
		}

		public String getContext() {
			return context;
		}
	}
}
