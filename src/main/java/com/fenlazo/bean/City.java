/*
 * A city from city.xml with its province id and its counties. getCountys returns the list field
 * itself, so counties are added through it, since there is no setter.
 */
package com.fenlazo.bean;

import java.util.ArrayList;

/**
 * 城市(city.xml)
 */
public class City {
	private int id;
	private String name;
	private int provID; //所属省id
	private ArrayList<County> countys = new ArrayList<County>();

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

	public int getProvID() {
		return provID;
	}

	public void setProvID(int provID) {
		this.provID = provID;
	}

	public ArrayList<County> getCountys() {
		return countys;
	}
}
