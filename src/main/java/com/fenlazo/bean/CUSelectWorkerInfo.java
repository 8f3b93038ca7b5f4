/*
 * A chosen worker with getters only: the ids uid and fid, an int state, display strings and phone,
 * and offer as a float rather than the string that CUOrderInfo uses.
 */
package com.fenlazo.bean;

/**
 * 选中的工人
 */
public class CUSelectWorkerInfo {
	private int uid;
	private int fid;
	private int state;
	private String nickname;
	private String username;
	private String title;
	private String head_img;
	private float offer; //报价
	private String phone;

	public int getUid() {
		return uid;
	}

	public int getFid() {
		return fid;
	}

	public int getState() {
		return state;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsername() {
		return username;
	}

	public String getTitle() {
		return title;
	}

	public String getHead_img() {
		return head_img;
	}

	public float getOffer() {
		return offer;
	}

	public String getPhone() {
		return phone;
	}
}
