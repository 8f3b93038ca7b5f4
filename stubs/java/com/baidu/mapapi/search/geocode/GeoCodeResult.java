package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stands in for the Baidu map SDK's geocoding answer: the place found for an address.
 */
public class GeoCodeResult extends SearchResult {
	private String address;
	private LatLng location;

	GeoCodeResult(String address, LatLng location) {
		this.address = address;
		this.location = location;
		if (location == null) {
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
