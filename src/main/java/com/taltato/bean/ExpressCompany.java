/*
 * An express company with an id, a display name and a pay account. ExpressCompanyAdapter shows the
 * name and returns the whole object when a row is tapped.
 */
package com.taltato.bean;

import java.io.Serializable;

/**
 * 快递公司
 */
public class ExpressCompany implements Serializable {
	private String companyId;
	private String companyName;
	private String payAccount;

	public String getCompanyId() {
		return companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getPayAccount() {
		return payAccount;
	}
}
