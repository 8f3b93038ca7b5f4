/*
 * Carries one grab-order record as plain serializable state. It holds the grabbing worker's
 * identity and contact details, the order it belongs to, the quoted and actually paid amounts, and
 * three verification codes with their matching remarks. It also holds the numeric state and
 * verification-stage flags. Each field has a plain getter and setter with no checks or derived
 * values, so what is set is exactly what is read back. Nothing in the class requires an order of
 * calls or links one field to another.
 */
package com.fenlazo.bean;

import java.io.Serializable;

/**
 * 返回的抢单信息
 */
public class CUQuoteInfo implements Serializable {
	/**
	 * Kept fixed at 1L, so serialized forms written before and after a change to the fields are
	 * treated as compatible, and fields added later deserialize to their default values.
	 */
	private static final long serialVersionUID = 1L;
	private int uid; //抢单uid
	private int d_uid; //订单所属uid
	private String head_img; //工人头像
	private String nickname; //工人姓名
	private String reg_yzm; //下单验证码
	private String td_yzm; //拖单验证码
	private String wc_yzm; //完成验证码\收货验证码\买家确认收货金额验证码
	private int did; //订单id
	/**
	 * The quoted amount and r_offer are independent floats. A float keeps only about seven
	 * significant digits, so an amount such as 123456.78 is stored only approximately.
	 */
	private float offer; //报价
	private String explain; //备注 只有产品使用这个字段
	private int is_reg; //是否下单
	private String yc_remarks; //安装下单备注

	private String td_remarks; //拖单取货备注

	private String wc_remarks; //完成安装备注

	private String addtime; //添加时间

	private int is_pay; //是否支付

	/**
	 * Stored as given with no range check, so a value outside the codes 1 to 8 is kept, and an
	 * instance that was never set reads 0.
	 */
	private int state; //状态 1:待支付 2:待完成抢单（含货物下单待确认）3:待商家确认货物 4:退款中 5已经退款 6完成 7安装中 8 回收中

	private int is_yz; //是否验证 0:未下单 1: 准备下单验证  2:拖单验证 3:收货验证

	private float r_offer; //实际支付金额

	private String city; //工人城市

	private String province; //工人省

	private String phone; //工人手机号

	/**
	 * Separate from state: the two are set independently, and nothing here keeps them consistent
	 * with each other.
	 */
	private int d_state; //抢单状态

	private String remarks; //订单备注

	private String order_id; //订单唯一ID
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public int getD_uid() {
		return d_uid;
	}

	public void setD_uid(int d_uid) {
		this.d_uid = d_uid;
	}

	/**
	 * Reads and writes the province field under the name procinve, so bean-style mappers that
	 * derive property names from accessors see a property called procinve, not province.
	 */
	public String getProcinve() {
		return province;
	}

	public void setProcinve(String procinve) {
		this.province = procinve;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getReg_yzm() {
		return reg_yzm;
	}

	public void setReg_yzm(String reg_yzm) {
		this.reg_yzm = reg_yzm;
	}

	public String getTd_yzm() {
		return td_yzm;
	}

	public void setTd_yzm(String td_yzm) {
		this.td_yzm = td_yzm;
	}

	public String getWc_yzm() {
		return wc_yzm;
	}

	public void setWc_yzm(String wc_yzm) {
		this.wc_yzm = wc_yzm;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public float getOffer() {
		return offer;
	}

	public void setOffer(float offer) {
		this.offer = offer;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public int getIs_reg() {
		return is_reg;
	}

	public void setIs_reg(int is_reg) {
		this.is_reg = is_reg;
	}

	public String getYc_remarks() {
		return yc_remarks;
	}

	public void setYc_remarks(String yc_remarks) {
		this.yc_remarks = yc_remarks;
	}

	public String getTd_remarks() {
		return td_remarks;
	}

	public void setTd_remarks(String td_remarks) {
		this.td_remarks = td_remarks;
	}

	public String getWc_remarks() {
		return wc_remarks;
	}

	public void setWc_remarks(String wc_remarks) {
		this.wc_remarks = wc_remarks;
	}

	public int getIs_yz() {
		return is_yz;
	}

	public void setIs_yz(int is_yz) {
		this.is_yz = is_yz;
	}

	public int getD_state() {
		return d_state;
	}

	public void setD_state(int d_state) {
		this.d_state = d_state;
	}

	public float getR_offer() {
		return r_offer;
	}

	public void setR_offer(float r_offer) {
		this.r_offer = r_offer;
	}
	
	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getIs_pay() {
		return is_pay;
	}

	public void setIs_pay(int is_pay) {
		this.is_pay = is_pay;
	}

}
