/*
 * A user profile. Text fields and the province, city and area ids use plain getters and setters.
 * The verification states phone, emailFlag, real, worder and company are ints that are set
 * directly and read as booleans, true only for 1. cardID, addTime and area have setters but no
 * getters.
 */
package com.fenlazo.bean;

/**
 * 当前登录用户的信息
 */
public class UserInfo {
	private int flag; //记住密码
	private String userID;
	private String userAccount;
	private String password;
	private String nickname;
	private String telPhone;
	private String email;
	private String cardID; //身份证
	private String name; //真实姓名
	private String addTime;
	private String sex; //1:男 2:女
	private String birthday;
	private String province;
	private String city;
	private String area;
	private String address;
	private String headImg;
	/**
	 * A verification flag, not the number; the number itself is in telPhone.
	 */
	private int phone; //手机已验证
	private int emailFlag; //邮箱已验证
	private int real; //实名认证
	private int worder; //工人认证
	/**
	 * Numeric ids kept alongside the province, city and area names; the setters do not keep the
	 * ids and names in step.
	 */
	private int provinceID;
	private int cityID;
	private int areaID;
	/**
	 * Coordinates kept as strings, not parsed here.
	 */
	private String lng;
	private String lat;
	private int company; //企业认证

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Reads emailFlag, not email. It is true only when the flag is exactly 1, so 0, 2 or -1 all
	 * read as false.
	 */
	public boolean isEmail() {
		return emailFlag == 1;
	}

	/**
	 * An overload of setEmail(String): an int argument such as setEmail(1) sets the verification
	 * flag, while a String sets the address.
	 */
	public void setEmail(int emailFlag) {
		this.emailFlag = emailFlag;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	/**
	 * True only for 1; for example, setPhone(2) makes this false.
	 */
	public boolean isPhone() {
		return phone == 1;
	}

	public void setPhone(int phone) {
		this.phone = phone;
	}

	public boolean isReal() {
		return real == 1;
	}

	public void setReal(int real) {
		this.real = real;
	}

	/**
	 * Worker verification, set through setWorder and true only for 1.
	 */
	public boolean isWorder() {
		return worder == 1;
	}

	public void setWorder(int worder) {
		this.worder = worder;
	}

	public int getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(int provinceID) {
		this.provinceID = provinceID;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public int getAreaID() {
		return areaID;
	}

	public void setAreaID(int areaID) {
		this.areaID = areaID;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public boolean isCompany() {
		return company == 1;
	}

	public void setCompany(int company) {
		this.company = company;
	}
}
