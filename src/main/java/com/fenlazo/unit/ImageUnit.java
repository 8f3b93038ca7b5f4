/*
 * Bitmap helpers plus launchers for the system camera, gallery picker and crop screens. The
 * launchers use request codes 1, 2 and 3, which the calling Activity's onActivityResult has to
 * match, and camera and crop write their result to the URI passed in. One createBitmap decodes a
 * file downsampled by a power of two, the other crops a centred square into a circle; startRotate
 * rotates and shows a bitmap, and getBitmapFromView renders a view that was never laid out on
 * screen.
 */
package com.fenlazo.unit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片处理
 * 请求码: 1 拍照, 2 相册, 3 裁剪
 */
public class ImageUnit {

	/**
	 * 圆形图片(头像)
	 */
	public static Bitmap createBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The side of the square is the shorter edge: a 300x200 bitmap gives 200.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (size <= 0) {
			return bitmap;
		}
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clears the new bitmap to transparent, so everything outside the circle stays
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the source pixels only where the circle was already painted, which cuts the
		// picture to the circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centre-crop offsets: for 300x200, left is 50 and top 0, so source pixels 50..250 across
		// are used.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 读取图片,缩小到不超过 maxWidth x maxHeight(0为不限);没有图片时返回null
	 */
	public static Bitmap createBitmap(String path, int maxWidth, int maxHeight) {
		if (StringUnit.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// With a zero limit the loop test would always hold, so the loop runs only when both
		// limits are positive.
		if (maxWidth > 0 && maxHeight > 0) {
			// Doubles the sample while halving would still reach a limit on either side. For
			// 4000x3000 and 1000x1000: 2000 >= 1000 gives 2, 1000 >= 1000 gives 4, then 500 and
			// 375 stop it, so the decode is about 1000x750.
			while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
		}
		// Fresh options so inJustDecodeBounds is false again; the decode returns null if the file
		// cannot be read.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 拍照,照片存到output
	 */
	public static void takePicture(Activity activity, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full-size image to that URI, not into the result
		// intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 从相册选图片
	 */
	public static void selectImg(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, which
		// FileUnit.getAbsoluteImagePath relies on when it copies the content.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * 裁剪图片,结果存到output
	 */
	public static void PictureCrop(Uri uri, Uri output, Activity activity, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// return-data false together with EXTRA_OUTPUT makes the crop screen write the result to
		// output instead of returning it in the intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, 3);
	}

	/**
	 * 旋转图片并显示,返回旋转后的图片
	 */
	public static Bitmap startRotate(int degrees, Bitmap bitmap, ImageView imageView) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90-degree turn of a 300x200 bitmap gives 200x300. The input bitmap is left as it is
		// and a new one is returned.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (imageView != null) {
			imageView.setImageBitmap(rotated);
		}
		return rotated;
	}

	/**
	 * 把未加入界面的View画成图片
	 */
	public static Bitmap getBitmapFromView(View view, Context context) {
		// A view that was never attached has zero size, so it is measured with UNSPECIFIED (its
		// wanted size) and laid out before draw.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// At least 1x1, because Bitmap.createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
