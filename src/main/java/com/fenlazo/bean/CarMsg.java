/*
 * A write-only car record. Each of its ten fields has a setter and none has a getter, so stored
 * values can be read back only by reflection. length, width and carType are ints; isLong is a
 * string.
 */
package com.fenlazo.bean;

/**
 * 车辆信息
 */
public class CarMsg {
	private String age;
	private String number;
	private String driverImg;
	private String carImg;
	private int carType;
	private int length;
	private int width;
	private String isLong;
	private String area;
	private String summary;

	public void setAge(String age) {
		this.age = age;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setDriverImg(String driverImg) {
		this.driverImg = driverImg;
	}

	public void setCarImg(String carImg) {
		this.carImg = carImg;
	}

	public void setCarType(int carType) {
		this.carType = carType;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIsLong(String isLong) {
		this.isLong = isLong;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
