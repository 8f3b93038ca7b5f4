/*
 * Activity that downloads the image of the "img_url" extra on a background thread and shows it
 * scaled to fit the screen. onCreate stores the screen size and url in fields, then starts run()
 * on a new thread; run posts the bitmap, or null, to the Handler. On the main thread the Handler
 * either sets the image and advances the ViewSwitcher or shows a toast and finishes. A tap on the
 * image finishes it.
 */
package com.fenlazo.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.fenlazo.ui.R;
import com.fenlazo.unit.net.UrlUitl;

/**
 * 查看大图: downloads the image of the "img_url" extra with a progress indicator and shows it;
 * a tap closes it.
 */
public class ImageZoomDialog extends Activity implements Runnable {
	private ViewSwitcher viewSwitcher;
	private ImageView imageView;
	private String imgUrl;
	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there, where the views
	 * may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				imageView.setImageBitmap((Bitmap) msg.obj);
				viewSwitcher.showNext();
			} else {
				Toast.makeText(ImageZoomDialog.this, R.string.msg_load_image_fail, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);
		imageView = (ImageView) findViewById(R.id.imagezoomdialog_image);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		imgUrl = getIntent().getStringExtra("img_url");
		new Thread(this).start();
	}

	@Override
	public void run() {
		Bitmap bmp = null;
		// A missing or empty url skips the download but still posts null, so the failure path
		// runs.
		if (imgUrl != null && imgUrl.length() > 0) {
			bmp = UrlUitl.returnBitMap(imgUrl, mScreenWidth, mScreenHeight);
		}
		handler.sendMessage(handler.obtainMessage(0, bmp));
	}
}
