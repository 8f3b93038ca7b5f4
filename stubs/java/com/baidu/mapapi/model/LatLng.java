package com.baidu.mapapi.model;

/**
 * Stands in for the Baidu map SDK's point (latitude, longitude in bd09ll).
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
