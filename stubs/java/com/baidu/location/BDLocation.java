package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's position fix (bd09ll coordinates).
 */
public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;

	public BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** A device at rest has no heading. */
	public float getDirection() {
		return 0;
	}

	public float getRadius() {
		return radius;
	}
}
