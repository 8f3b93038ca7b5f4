/*
 * Activity that shows the image file named by the "filePath" extra, asking ImageUnit.createBitmap
 * for a bitmap with the screen's pixel size; a tap on the image finishes it, and a null bitmap
 * shows a toast and finishes at once.
 */
package com.fenlazo.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.fenlazo.ui.R;
import com.fenlazo.unit.ImageUnit;

/**
 * 查看本地图片: shows the image file of the "filePath" extra enlarged; a tap closes it.
 */
public class ImageLocalDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);
		ImageView imageView = (ImageView) findViewById(R.id.imagezoomdialog_image);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DisplayMetrics metric = getResources().getDisplayMetrics();
		Bitmap bmp = ImageUnit.createBitmap(getIntent().getStringExtra("filePath"), metric.widthPixels, metric.heightPixels);
		if (bmp == null) {
			Toast.makeText(this, R.string.msg_load_image_fail, Toast.LENGTH_SHORT).show();
			finish();
			// The return keeps a finishing activity from setting a null bitmap and advancing the
			// switcher.
			return;
		}
		imageView.setImageBitmap(bmp);
		// The ViewSwitcher is advanced only once a bitmap is in the image view.
		viewSwitcher.showNext();
	}
}
