/*
 * A payment account with six string fields and getters only. Any value, even the id, arrives only
 * through reflection and otherwise stays null.
 */
package com.fenlazo.bean;

/**
 * 收款账户
 */
public class PayAccountInfo {
	private String id;
	private String accountType;
	private String accountID;
	private String accountName;
	private String bankName;
	private String bankAddress;

	public String getId() {
		return id;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getAccountID() {
		return accountID;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankAddress() {
		return bankAddress;
	}
}
