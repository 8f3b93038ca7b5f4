package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stands in for the Baidu map SDK's reverse geocoding answer: the address at a point.
 */
public class ReverseGeoCodeResult extends SearchResult {
	private String address;
	private LatLng location;

	ReverseGeoCodeResult(String address, LatLng location) {
		this.address = address;
		this.location = location;
		if (address == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
