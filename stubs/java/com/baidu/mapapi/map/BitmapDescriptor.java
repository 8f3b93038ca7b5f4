package com.baidu.mapapi.map;

/**
 * Stands in for the Baidu map SDK's image of a marker or info window. Nothing draws it here.
 */
public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
