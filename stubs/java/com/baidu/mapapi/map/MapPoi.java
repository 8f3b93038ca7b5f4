package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu map SDK's point of interest shown on a map (what a tap on it reports).
 */
public class MapPoi {
	private LatLng position;

	public MapPoi(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
