/*
 * Holds one address string, which only a setter reaches.
 */
package com.fenlazo.bean;

/**
 * 位置信息
 */
public class LocationInfo {
	private String address;

	public void setAddress(String address) {
		this.address = address;
	}
}
