package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's options (coordinate type, interval, GPS). The stand-in's
 * position comes from the settings, so the options change nothing.
 */
public class LocationClientOption {
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setOpenGps(boolean openGps) {
	}
}
