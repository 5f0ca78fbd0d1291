/*
 * Payment details (name, amount, class name and item id) held as mutable strings. The class is not
 * Serializable, and CommonUtil.payBean can hold one statically.
 */
package com.taltato.bean;

/**
 * 支付信息
 */
public class PayBean {
	private String name;
	private String money;
	private String classname;
	private String itemID;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}
}
