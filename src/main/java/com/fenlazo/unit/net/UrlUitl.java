/*
 * Downloads an image, decodes it and, when it is larger than a positive width x height box, scales
 * it down to fit while keeping its aspect ratio; a url StringUnit.isEmpty rejects, a null download
 * or undecodable bytes give null.
 */
package com.fenlazo.unit.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlazo.unit.StringUnit;

/**
 * 下载网络图片
 */
public class UrlUitl {

	/**
	 * 下载图片,缩小到不超过 width x height(0为不缩放);失败返回null
	 */
	public static Bitmap returnBitMap(String url, int width, int height) {
		if (StringUnit.isEmpty(url)) {
			return null;
		}
		byte[] data = NetWork.download(url);
		if (data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null && width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
			// The smaller ratio makes both sides fit: 800x400 into 400x400 gives min(0.5, 1.0) =
			// 0.5, so 400x200.
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}
}
