/*
 * An id and name pair with setters only, so nothing here reads them back.
 */
package com.fenlazo.bean;

/**
 * 车型
 */
public class CarType {
	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
