package com.fenlazo.unit.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.StringUnit;

import java.net.HttpURLConnection;
import java.net.URL;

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
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = FileUnit.readAll(conn.getInputStream());
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null && width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
				float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
