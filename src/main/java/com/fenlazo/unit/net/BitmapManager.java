/*
 * Shows network pictures in ImageViews through a local file cache. Each load method tags the view
 * with its key and decodes the cached file named from that key if it exists; otherwise it shows
 * the default bitmap and hands the key to a download method. Downloads run on one static pool of
 * five threads shared by every instance. Their results come back through a Handler that sets the
 * picture only if the view still carries the key, then writes it to the cache file. The field file
 * is overwritten by every load and every handler run.
 */
package com.fenlazo.unit.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.ImageUnit;
import com.fenlazo.unit.StringUnit;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapManager {
	private static ExecutorService pool = Executors.newFixedThreadPool(5); // 定长线程池对象
	/**
	 * Both stay 0 unless the three-argument constructor is used, and both are passed to
	 * UrlUitl.returnBitMap on each download.
	 */
	private int mScreenWidth = 0;// 屏幕宽度
	private int mScreenHeight = 0;// 屏幕高度
	private Bitmap defaultBmp;
	private File file;

	public BitmapManager() {
	}

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	public BitmapManager(Bitmap def, int mScreenWidth, int mScreenHeight) {
		this.defaultBmp = def;
		this.mScreenHeight = mScreenHeight;
		this.mScreenWidth = mScreenWidth;
	}

	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}

	public void loadCorPic(Context context, String key, ImageView imageView) {
		// Each download handler compares this tag with its key before setting the result.
		imageView.setTag(key);
		file = FileUnit.getImgNetPath(context,
				StringUnit.changeImgName(key));
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			imageView.setImageBitmap(ImageUnit.createBitmap(bmp));
		} else {
			imageView.setImageBitmap(ImageUnit.createBitmap(defaultBmp));
			downloadCorPic(context, key, imageView);
		}
	}

	public void loadPic(Context context, String key, ImageView imageView) {
		imageView.setTag(key);
		file = FileUnit.getImgNetPath(context,
				StringUnit.changeImgName(key));
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			imageView.setImageBitmap(bmp);
		} else {
			imageView.setImageBitmap(defaultBmp);
			downloadPic(context, key, imageView);
		}
	}

	public void loadCutPic(Context context, String key, ImageView imageView, int width,
			int height) {
		// A null or empty key leaves the view untouched, with its old tag and picture. For a comma
		// list only the first entry is used, so "a.jpg,b.jpg" loads "a.jpg".
		if (!StringUnit.isNullOrEmpty(key)) {
			if (key.indexOf(",") != -1) {
				key = key.split(",")[0];
			}
			imageView.setTag(key);
			file = FileUnit.getImgNetPath(context,
					StringUnit.changeImgName(key));
			if (file.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
				imageView.setImageBitmap(ImageUnit.createBitmap(bmp));
			} else {
				imageView.setImageBitmap(defaultBmp);
				downloadCutPic(context, key, imageView, width, height);
			}
		}
	}

	public void downloadPic(final Context context, final String key,
			final ImageView imageView) {
		// This no-arg Handler binds to the calling thread's Looper, normally the main thread, so
		// that thread must have one. handleMessage then runs there, where touching the view is
		// allowed.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					// A view given another key meanwhile keeps that key's picture; the download is still cached.
					if (key.equals(imageView.getTag())) {
						imageView.setImageBitmap((Bitmap) msg.obj);
					}
					file = FileUnit.getImgNetPath(context,
							StringUnit.changeImgName(key));
					FileUnit.saveToLocal((Bitmap) msg.obj, file);
				}
			}
		};
		pool.execute(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				Bitmap bitmap;
				bitmap = UrlUitl.returnBitMap(key, mScreenWidth, mScreenHeight);
				msg.obj = bitmap;
				// A failed download still sends a message with a null obj, which the handler
				// ignores.
				handler.sendMessage(msg);
			}
		});
	}

	public void downloadCutPic(final Context context, final String key,
			final ImageView imageView, final int width, final int height) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					Bitmap bmp = (Bitmap) msg.obj;
					if (key.equals(imageView.getTag())) {
						imageView.setImageBitmap(ImageUnit.createBitmap(bmp));
					}
					file = FileUnit.getImgNetPath(context,
							StringUnit.changeImgName(key));
					FileUnit.saveToLocal((Bitmap) msg.obj, file);
				}
			}
		};
		pool.execute(new Runnable() {
			public void run() {
				Bitmap bmp;
				bmp = UrlUitl.returnBitMap(key, mScreenWidth, mScreenHeight);
				if (bmp != null)
					bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
				Message msg = Message.obtain();
				msg.obj = bmp;
				handler.sendMessage(msg);
			}
		});
	}

	public void downloadCorPic(final Context context, final String key,
			final ImageView imageView) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					if (key.equals(imageView.getTag())) {
						imageView.setImageBitmap(ImageUnit
								.createBitmap((Bitmap) msg.obj));
					}
					file = FileUnit.getImgNetPath(context,
							StringUnit.changeImgName(key));
					FileUnit.saveToLocal((Bitmap) msg.obj, file);
				}
			}
		};
		pool.execute(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				Bitmap bmp;
				bmp = UrlUitl.returnBitMap(key, mScreenWidth, mScreenHeight);
				msg.obj = bmp;
				handler.sendMessage(msg);
			}
		});
	}
}
