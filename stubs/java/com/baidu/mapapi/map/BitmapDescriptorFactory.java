package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stands in for the Baidu map SDK's factory of marker and info window images.
 */
public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor();
	}
}
