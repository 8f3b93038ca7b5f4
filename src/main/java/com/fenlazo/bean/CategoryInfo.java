/*
 * A service category as an id and name pair, with no checks on either value.
 */
package com.fenlazo.bean;

/**
 * 服务类别
 */
public class CategoryInfo {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
