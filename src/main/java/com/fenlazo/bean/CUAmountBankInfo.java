/*
 * One bank card with getters only; with no setters, its fields stay 0 or null unless they are
 * filled reflectively.
 */
package com.fenlazo.bean;

/**
 * 银行卡
 */
public class CUAmountBankInfo {
	private int id;
	private String bank_name;
	private String number; //卡号
	private int is_sel; //1:默认
	private String picture;

	public int getId() {
		return id;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getNumber() {
		return number;
	}

	public int getIs_sel() {
		return is_sel;
	}

	public String getPicture() {
		return picture;
	}
}
