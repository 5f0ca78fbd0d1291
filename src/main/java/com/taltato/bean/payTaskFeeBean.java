/*
 * Plain holder, not Serializable, for one task fee payment: task list id, task name, expiry time,
 * an added fee as an int and the payment time.
 */
package com.taltato.bean;

/**
 * 支付任务费对象
 * 
 */

public class payTaskFeeBean {
	// 任务列表ID
	private String listID;
	// 任务名
	private String taskName;
	// 任务到期时间
	private String expirtTime;
	// 追加任务费
	private int money;
	// 支付时间
	private String payTime;

	public String getListID() {
		return listID;
	}

	public void setListID(String listID) {
		this.listID = listID;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getExpirtTime() {
		return expirtTime;
	}

	public void setExpirtTime(String expirtTime) {
		this.expirtTime = expirtTime;
	}

	/**
	 * Returns 0 until setMoney is called, since int fields start at zero; only whole numbers fit.
	 */
	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

}
