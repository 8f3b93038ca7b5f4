/*
 * A server reply. state 1 means success and 0 failure, message carries text, and data and count
 * stay raw strings for the caller to parse.
 */
package com.fenlazo.bean;

/**
 * 服务器返回的数据 state:1成功 0失败
 */
public class DataInfo {
	private int state;
	private String message;
	private String data;
	private String count;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
