/*
 * An order, Serializable and read through getters. offer is the only field that can change after
 * the object is filled. state and d_state are separate ints, images is a comma-separated string to
 * split, and is_pay is an int flag.
 */
package com.fenlazo.bean;

import java.io.Serializable;

/**
 * 订单信息
 */
public class CUOrderInfo implements Serializable {
	/**
	 * Fixed version id for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;
	private int did; //需求id
	private int uid;
	private int state; //0:待处理 1:工作中 2:异常 3:已退单 4:已完成
	private int d_state;
	private int is_pay;
	private String classify;
	private String order_id; //订单编号
	private String addtime;
	private String title;
	private String username;
	private String nickname;
	private String province;
	private String city;
	/**
	 * Kept as a string, unlike CUSelectWorkerInfo.offer, which is a float.
	 */
	private String offer; //报价
	private String logo;
	private String images; //图片,逗号分隔
	private String content;
	private String address;
	private String device;

	public int getDid() {
		return did;
	}

	public int getUid() {
		return uid;
	}

	public int getState() {
		return state;
	}

	public int getD_state() {
		return d_state;
	}

	public int getIs_pay() {
		return is_pay;
	}

	public String getClassify() {
		return classify;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getTitle() {
		return title;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getOffer() {
		return offer;
	}

	/**
	 * The sole setter: offer can be replaced in place while every other field stays as filled.
	 */
	public void setOffer(String offer) {
		this.offer = offer;
	}

	public String getLogo() {
		return logo;
	}

	public String getImages() {
		return images;
	}

	public String getContent() {
		return content;
	}

	public String getAddress() {
		return address;
	}

	public String getDevice() {
		return device;
	}
}
