/*
 * Loads the image at the "path" extra, scaled to the screen, and lets the user turn it left or
 * right before saving. With type UPPATH the bitmap is written to "newPath" and the screen returns
 * RESULT_OK. With UPCUTPATH it is written to a temporary file and handed to a cropper whose output
 * goes to "newPath". A missing or unreadable image returns RESULT_CANCELED at once.
 */
package com.fenlazo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.ImageUnit;
import com.fenlazo.unit.StringUnit;

import java.io.File;

/** 旋转照片功能的实现*/
public class RotaPictureActivity extends BaseActivity {
	private ImageView mDisplay;
	private Button sureBtn;
	private static final int UPCUTPATH = 1;
	private static final int UPPATH = 2;
	private String mPath;
	private String newPath;
	private Bitmap mBitmap;
	/**
	 * mBitmap keeps the result of each press, so every press turns it a further 90 degrees.
	 */
	private int dLeft = -90;
	private int dRight = 90;
	private int type = UPCUTPATH;
	/**
	 * The crop size defaults to 120 by 120 unless the "width" and "height" extras override it.
	 */
	private int cropWidth = 120;
	private int cropHeight = 120;
	private Uri newUri;
	private Uri origUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rota_picture);
		findViewById();
		init();
	}

	private void findViewById() {
		mDisplay = (ImageView) findViewById(R.id.imagefilter_display);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		sureBtn.setText(R.string.done);
		sureBtn.setBackgroundResource(0);
		sureBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			this.finish();
			break;
		case R.id.top_layout_sure: // 保存图片
			// Any other type, including the default 0 used when the extra is missing, makes the
			// done button do nothing.
			if (type == UPCUTPATH) {
				File file = FileUnit.getImgFilePath(this, "rota" + StringUnit.getTempFileName());
				File cutFile = FileUnit.saveToLocal(mBitmap, file);
				origUri = Uri.fromFile(cutFile);
				newUri = Uri.fromFile(new File(newPath));
				// The 1, 1 arguments are passed together with the crop width and height taken from
				// the extras.
				ImageUnit.PictureCrop(origUri, newUri, this, 1, 1, cropWidth, cropHeight);
			} else if (type == UPPATH) {
				FileUnit.saveToLocal(mBitmap, new File(newPath));
				this.setResult(Activity.RESULT_OK);
				this.finish();
			}
			break;
		case R.id.rota_left: // 左旋转图片
			mBitmap = ImageUnit.startRotate(dLeft, mBitmap, mDisplay);
			break;
		case R.id.rota_right: // 右旋转图片
			mBitmap = ImageUnit.startRotate(dRight, mBitmap, mDisplay);
			break;
		default:
			break;
		}
	}

	private void init() {
		mPath = getIntent().getStringExtra("path"); // 需要旋转图片的路径地址
		newPath = getIntent().getStringExtra("newPath"); // 旋转后图片的保存路径
		// The field's UPCUTPATH initial value is always replaced here, with 0 when the extra is
		// absent.
		type = getIntent().getIntExtra("type", 0);
		cropWidth = getIntent().getIntExtra("width", cropWidth);
		cropHeight = getIntent().getIntExtra("height", cropHeight);
		try {
			mBitmap = ImageUnit.createBitmap(mPath, mScreenWidth, mScreenHeight);// 显示图片
			// A null bitmap and a thrown exception end the same way, with a message and a canceled
			// result.
			if (mBitmap == null) {
				this.showText("没有找到图片");
				this.setResult(Activity.RESULT_CANCELED);
				this.finish();
			} else {
				mDisplay.setImageBitmap(mBitmap);
			}
		} catch (Exception e) {
			this.showText("没有找到图片");
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// RESULT_OK is returned only when this reply carries a data intent. A reply without one
		// leaves the screen open.
		case 3: // 裁剪图片
			if (data != null) {
				this.setResult(Activity.RESULT_OK);
				this.finish();
			}
			break;

		}
	}

	@Override
	public void run() {
	}

}
