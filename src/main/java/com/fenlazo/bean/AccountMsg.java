/*
 * Holds one locally saved login: account, password and passwordmd5 strings plus the int flag and
 * remeber values. Each has a plain getter and setter with no checks, so any value, null included,
 * is kept as given.
 */
package com.fenlazo.bean;

/**
 * 本地保存的账号
 */
public class AccountMsg {
	private String account;
	private String password;
	private int flag;
	private int remeber; //记住密码
	private String passwordmd5;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getRemeber() {
		return remeber;
	}

	public void setRemeber(int remeber) {
		this.remeber = remeber;
	}

	public String getPasswordmd5() {
		return passwordmd5;
	}

	public void setPasswordmd5(String passwordmd5) {
		this.passwordmd5 = passwordmd5;
	}
}
