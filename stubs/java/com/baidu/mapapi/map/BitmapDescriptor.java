package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stands in for the Baidu map SDK's image of a marker or info window: a drawable resource or a bitmap.
 */
public class BitmapDescriptor {
	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
