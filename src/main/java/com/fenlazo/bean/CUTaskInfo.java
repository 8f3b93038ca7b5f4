/*
 * A posted requirement, Serializable and read through getters only. Its yes/no fields is_pay,
 * is_pj and is_bj are ints, subconten counts quotes, and images holds comma-separated entries that
 * the caller splits.
 */
package com.fenlazo.bean;

import java.io.Serializable;

/**
 * 需求信息
 */
public class CUTaskInfo implements Serializable {
	/**
	 * Fixed serialization id; an incompatible change of fields calls for a new value.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int uid; //发布人uid
	private String taskid; //编号
	/**
	 * Numbering starts at 1 here, while CUOrderInfo.state uses 0 for pending and goes up to 4, so
	 * the two codes need separate mappings.
	 */
	private int state; //1:待处理 2:工作中 3:已完成
	private int is_pay; //是否支付
	private int is_pj; //是否评价
	private int is_bj; //是否报价
	private String classify; //类型
	private String addtime; //添加时间
	private String title;
	private String nickname;
	private String username;
	private String content;
	private int subconten; //报价人数
	private String province;
	private String city;
	private String logo;
	private String images; //图片,逗号分隔
	private String reg_yzm; //下单验证码
	private String device; //设备

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public String getTaskid() {
		return taskid;
	}

	public int getState() {
		return state;
	}

	public int getIs_pay() {
		return is_pay;
	}

	public int getIs_pj() {
		return is_pj;
	}

	public int getIs_bj() {
		return is_bj;
	}

	public String getClassify() {
		return classify;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getTitle() {
		return title;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}

	public int getSubconten() {
		return subconten;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getLogo() {
		return logo;
	}

	public String getImages() {
		return images;
	}

	public String getReg_yzm() {
		return reg_yzm;
	}

	public String getDevice() {
		return device;
	}
}
