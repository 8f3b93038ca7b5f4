package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's options (coordinate type, interval, GPS). The stand-in's
 * position comes from the settings, so the options change nothing.
 */
public class LocationClientOption {
	private String coorType;
	private int scanSpan;
	private boolean openGps;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
