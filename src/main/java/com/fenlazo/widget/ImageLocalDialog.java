package com.fenlazo.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.fenlazo.ui.R;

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
		String filePath = getIntent().getStringExtra("filePath");
		Bitmap bmp = null;
		try {
			if (filePath != null) {
				bmp = BitmapFactory.decodeFile(filePath);
			}
		} catch (OutOfMemoryError e) {
		}
		if (bmp == null) {
			Toast.makeText(this, R.string.msg_load_image_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		imageView.setImageBitmap(bmp);
		viewSwitcher.showNext();
	}
}
