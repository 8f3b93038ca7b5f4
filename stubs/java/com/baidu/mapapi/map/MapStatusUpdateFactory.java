package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu map SDK's factory of map status changes.
 */
public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null);
	}
}
