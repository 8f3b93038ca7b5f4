/*
 * One fund log entry with getters only. log_type says whether the float money or the int integral
 * is the amount in use, and broke marks spending.
 */
package com.fenlazo.bean;

/**
 * 资金记录
 */
public class CUAmountLogInfo {
	private int id;
	private String type_name;
	private String addtime;
	private int broke; //2:支出
	private int log_type; //1:金额 2:积分
	private float money;
	private int integral;

	public int getId() {
		return id;
	}

	public String getType_name() {
		return type_name;
	}

	public String getAddtime() {
		return addtime;
	}

	public int getBroke() {
		return broke;
	}

	public int getLog_type() {
		return log_type;
	}

	public float getMoney() {
		return money;
	}

	public int getIntegral() {
		return integral;
	}
}
