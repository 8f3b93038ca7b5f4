package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu map SDK's change of map status: a new centre, or none for a zoom.
 */
public class MapStatusUpdate {
	private LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}

	MapStatus applyTo(MapStatus status) {
		return target != null ? new MapStatus(target) : status;
	}
}
