/*
 * A province from city.xml. getCitys hands out its own list, so cities are added to the province
 * through it.
 */
package com.fenlazo.bean;

import java.util.ArrayList;

/**
 * 省份(city.xml)
 */
public class Province {
	private int id;
	private String name;
	private ArrayList<City> citys = new ArrayList<City>();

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

	public ArrayList<City> getCitys() {
		return citys;
	}
}
