/*
 * A worker profile, Serializable and read through getters only. score is a float rate, service_fw
 * is a comma-separated id list that the caller must split, and is_real and is_company are int
 * flags.
 */
package com.fenlazo.bean;

import java.io.Serializable;

/**
 * 工人信息
 */
public class CUMasterInfo implements Serializable {
	/**
	 * Kept at 1. Java deserialization rejects a stream whose stored id differs, so change it only
	 * when old serialized forms must be refused.
	 */
	private static final long serialVersionUID = 1L;
	private int uid;
	private String username;
	private String province;
	private String city;
	private String service; //服务类型
	private String service_fw; //服务类别id,逗号分隔
	private String worder_remarks; //备注
	private float score; //好评率
	private int success_orders_num; //成交单数
	private int is_real; //实名认证
	private int is_company; //企业认证
	private String company_name;
	private String head_img;

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getService() {
		return service;
	}

	public String getService_fw() {
		return service_fw;
	}

	public String getWorder_remarks() {
		return worder_remarks;
	}

	public float getScore() {
		return score;
	}

	public int getSuccess_orders_num() {
		return success_orders_num;
	}

	public int getIs_real() {
		return is_real;
	}

	public int getIs_company() {
		return is_company;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getHead_img() {
		return head_img;
	}
}
