/*
 * Covers the picture screens: rotating and cropping, order pictures from the camera and gallery
 * with upload, paging through photos, and enlarging chat images. Test pictures are JPEGs of a
 * chosen size, made either as local files with jpeg or served by the stub backend with served.
 * Sizes are compared as "WxH" strings, so a 90-degree turn shows up as swapped width and height.
 * MediaScanner is registered as the media store provider for the camera flow.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.fenlazo.AppTestBase;
import com.fenlazo.db.DBOperation;
import com.fenlazo.widget.ImageLocalDialog;
import com.fenlazo.widget.ImageZoomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

public class PictureTest extends AppTestBase {

	/** A w x h JPEG served by the backend; its URL. */
	private static String served(int w, int h) {
		return stubs.Backend.storeFile(jpegBytes(w, h), "jpg");
	}

	private static String size(Bitmap b) {
		// Formats a bitmap's size as width x height, for example "40x20" for a 40-wide, 20-high
		// picture.
		return b.getWidth() + "x" + b.getHeight();
	}

	private static String size(File f) {
		return size(BitmapFactory.decodeFile(f.getPath()));
	}

	private static String size(ImageView v) {
		// The view's drawable must be a BitmapDrawable for the cast to work.
		return size(((BitmapDrawable) v.getDrawable()).getBitmap());
	}

	/**
	 * Stands in for the device's media provider: the platform has it scan the file:// output an app of an old
	 * target gives the camera; this one answers with the file itself, where the camera then writes.
	 */
	public static class MediaScanner extends ProviderStandIn {
		/**
		 * Whatever method is asked, the answer carries arg as a file Uri under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	@Test
	public void rotateTurnsEachPressNinetyDegreesAndSaves() throws Exception {
		File newPath = new File(app.getCacheDir(), "rotated.jpg");
		// With type 2 the screen saves to newPath and returns; with type 1, as the next test
		// shows, it goes on to a crop request instead.
		Intent intent = new Intent(app, RotaPictureActivity.class).putExtra("path", jpeg("src.jpg", 40, 20).getPath())
				.putExtra("newPath", newPath.getPath()).putExtra("type", 2);
		RotaPictureActivity rota = open(RotaPictureActivity.class, intent);
		ImageView display = (ImageView) rota.findViewById(R.id.imagefilter_display);
		assertEquals("40x20", size(display));
		rota.findViewById(R.id.rota_left).performClick();
		assertEquals("20x40", size(display));
		rota.findViewById(R.id.rota_left).performClick();
		// Two left turns from 40x20 add up to 180 degrees, which keeps the original shape.
		assertEquals("40x20", size(display)); // 180 degrees, not 270
		// One right turn from 180 leaves a net 90 degrees, so the file saved to newPath is 20x40.
		rota.findViewById(R.id.rota_right).performClick();
		rota.findViewById(R.id.top_layout_sure).performClick();
		assertTrue(rota.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rota).getResultCode());
		assertEquals("20x40", size(newPath));
	}

	@Test
	public void rotateThenCropReturnsOnlyWhenTheCropAnswers() throws Exception {
		File newPath = new File(app.getCacheDir(), "head.jpg");
		Intent intent = new Intent(app, RotaPictureActivity.class).putExtra("path", jpeg("head_src.jpg", 60, 30).getPath())
				.putExtra("newPath", newPath.getPath()).putExtra("type", 1);
		RotaPictureActivity rota = open(RotaPictureActivity.class, intent);
		rota.findViewById(R.id.rota_right).performClick();
		rota.findViewById(R.id.top_layout_sure).performClick();
		// With type 1, confirming starts the crop with request code 3. Its data is the rotated
		// 30x60 file, its output is newPath, and outputX is 120.
		IntentForResult crop = started(rota);
		assertEquals(3, crop.requestCode);
		assertEquals("30x60", size(new File(crop.intent.getData().getPath())));
		assertEquals(Uri.fromFile(newPath), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(120, crop.intent.getIntExtra("outputX", 0));
		assertFalse(rota.isFinishing());
		// no data back: the screen stays for another try
		shadowOf(rota).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertFalse(rota.isFinishing());
		// An OK answer, even with an empty intent, is what finishes the screen with RESULT_OK.
		shadowOf(rota).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertTrue(rota.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rota).getResultCode());

		// a gallery pick whose file could not be found comes without a path
		rota = open(RotaPictureActivity.class, new Intent(app, RotaPictureActivity.class)
				.putExtra("newPath", newPath.getPath()).putExtra("type", 2));
		// Without a "path" extra the screen toasts, finishes at once and answers RESULT_CANCELED.
		assertEquals("没有找到图片", toastText());
		assertTrue(rota.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(rota).getResultCode());
	}

	@Test
	public void orderPicturesViewRemoveAddAndSubmit() throws Exception {
		// Registering MediaScanner under MediaStore.AUTHORITY lets the camera request resolve its
		// output file.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		loggedInUser();
		String a = served(30, 30), b = served(31, 31);
		// "url" is a comma-separated list of served pictures. "mode" 1 is the editing mode that
		// shows the add button; without it, as in photosPageThroughEitherExtra, the button is
		// hidden.
		Intent start = new Intent(app, UpPictureActivity.class).putExtra("url", a + "," + b).putExtra("id", 7).putExtra("mode", 1);
		UpPictureActivity up = open(UpPictureActivity.class, start);
		GridView grid = (GridView) up.findViewById(R.id.up_order_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, up.findViewById(R.id.up_picture_add).getVisibility());

		// Tapping a picture opens a menu. Viewing starts PhotosActivity with every URL in
		// "urlList" and the tapped position 1 as "index".
		tapItem(grid, 1);
		pick(0); // view
		Intent photos = waitForStart(PhotosActivity.class);
		assertEquals(Arrays.asList(a, b), photos.getStringArrayListExtra("urlList"));
		assertEquals(1, photos.getIntExtra("index", -1));
		tapItem(grid, 1);
		pick(1); // remove
		assertEquals(1, grid.getAdapter().getCount());

		// camera, rotate, upload
		up.findViewById(R.id.up_picture_btn).performClick();
		pick(0);
		IntentForResult camera = started(up);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A 50x20 JPEG is written where the camera's EXTRA_OUTPUT points, in place of a real
		// capture.
		jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 50, 20);
		// The answer carries no data, so the screen has to use its own output file. It passes that
		// file on to the rotate screen with request code 3.
		shadowOf(up).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult toRota = started(up);
		assertEquals(3, toRota.requestCode);
		RotaPictureActivity rota = open(RotaPictureActivity.class, toRota.intent);
		rota.findViewById(R.id.rota_left).performClick();
		rota.findViewById(R.id.top_layout_sure).performClick();
		// Handing the rotate screen's answer back triggers the upload; the grid reaching two items
		// shows it has finished.
		answer(up, toRota.intent, rota);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// The grid holds the thumbnail URL. Replacing "_s." gives the full picture, which is 20x50
		// after the left turn of the 50x20 capture.
		String added = (String) grid.getAdapter().getItem(1);
		InputStream in = new URL(added.replace("_s.", ".")).openStream();
		assertEquals("20x50", size(BitmapFactory.decodeStream(in)));
		in.close();

		// gallery: the picked file goes to the rotate screen
		File picked = jpeg("picked.jpg", 20, 10);
		up.findViewById(R.id.up_picture_btn).performClick();
		pick(1);
		IntentForResult gallery = started(up);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(up).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// A gallery answer is not uploaded directly; its file path is forwarded as "path" to the
		// next rotate screen.
		assertEquals(picked.getPath(), started(up).intent.getStringExtra("path"));

		up.findViewById(R.id.top_layout_sure).performClick();
		assertTrue(up.isFinishing());
		// Submitting answers result code 1 with "taskimages". It joins the kept picture a and the
		// full-size URL of the added one; b was removed earlier.
		assertEquals(1, shadowOf(up).getResultCode());
		assertEquals(a + "," + added.replace("_s.", "."), shadowOf(up).getResultIntent().getStringExtra("taskimages"));
	}

	@Test
	public void orderPicturesUploadLogsInAgainAndSubmitNeedsAPicture() throws Exception {
		loggedInUser();
		UpPictureActivity up = open(UpPictureActivity.class, new Intent(app, UpPictureActivity.class).putExtra("mode", 1));
		// Submitting with no pictures toasts no_pictures and keeps the screen open.
		up.findViewById(R.id.top_layout_sure).performClick();
		assertEquals(up.getString(R.string.no_pictures), toastText());
		assertFalse(up.isFinishing());

		// the session is gone when the upload starts
		forgetSession();
		addPicture(up, up.getWindow().getDecorView(), R.id.up_picture_btn, R.id.up_order_gridview);
		GridView grid = (GridView) up.findViewById(R.id.up_order_gridview);
		// A URL containing "/files/" shows the upload went through after the session was restored.
		assertTrue(((String) grid.getAdapter().getItem(0)).contains("/files/"));
	}

	@Test
	public void photosPageThroughEitherExtra() throws Exception {
		String a = served(30, 10), b = served(10, 30);
		// from the order pictures in view mode: "urlList"
		UpPictureActivity up = open(UpPictureActivity.class, new Intent(app, UpPictureActivity.class).putExtra("url", a + "," + b));
		assertEquals(View.GONE, up.findViewById(R.id.up_picture_add).getVisibility());
		tapItem((GridView) up.findViewById(R.id.up_order_gridview), 1);
		PhotosActivity photos = open(PhotosActivity.class, waitForStart(PhotosActivity.class));
		ViewPager pager = (ViewPager) photos.findViewById(R.id.photos_viewPager);
		assertEquals(1, pager.getCurrentItem());
		// Pages load their pictures asynchronously, so pagedImage returns null until the page with
		// that label has a drawable.
		waitFor(() -> pagedImage(pager, "2/2") != null);
		assertEquals("10x30", size(pagedImage(pager, "2/2")));
		pager.setCurrentItem(0);
		waitFor(() -> pagedImage(pager, "1/2") != null);
		assertEquals("30x10", size(pagedImage(pager, "1/2")));
	}

	/** The image view of the page whose counter reads label, once its picture is loaded. */
	private static ImageView pagedImage(ViewPager pager, String label) {
		// Only pages currently attached as children of the pager are searched, so the wanted page
		// must be within the pager's offscreen range.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			ImageView img = (ImageView) page.findViewById(R.id.photos_item_img);
			if (label.equals(text(page, R.id.photos_item_txt)) && img.getDrawable() != null) {
				return img;
			}
		}
		return null;
	}

	@Test
	public void chatImagesEnlargeFromUrlAndFromPath() throws Exception {
		loggedInUser();
		String url = served(40, 30);
		File sent = jpeg("sent.jpg", 30, 40);
		// Two messages from account "99" are stored: one whose content is the served URL and one
		// with a local path. The first shows on the left and opens the URL zoom, the second on the
		// right and opens the local dialog.
		DBOperation.saveChatMsg(app, 0, "99", DBOperation.getUserInfo(app).getUserID(), "k1", 1, 3, url, 1);
		DBOperation.saveChatMsg(app, 0, "99", DBOperation.getUserInfo(app).getUserID(), "k2", 1, 3, sent.getPath(), 0);
		ChatLsitActivity chat = open(ChatLsitActivity.class, new Intent(app, ChatLsitActivity.class)
				.putExtra("account", "99").putExtra("name", "对方"));
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);

		list.getAdapter().getView(0, null, list).findViewById(R.id.chat_left_img).performClick();
		Intent zoom = waitForStart(ImageZoomDialog.class);
		assertEquals(url, zoom.getStringExtra("img_url"));
		ImageZoomDialog z = open(ImageZoomDialog.class, zoom);
		ViewSwitcher switcher = (ViewSwitcher) z.findViewById(R.id.imagezoomdialog_view_switcher);
		// The switcher moves to child 1 only once the picture has loaded.
		waitFor(() -> switcher.getDisplayedChild() == 1);
		assertEquals("40x30", size((ImageView) z.findViewById(R.id.imagezoomdialog_image)));

		list.getAdapter().getView(1, null, list).findViewById(R.id.chat_right_img).performClick();
		ImageLocalDialog local = open(ImageLocalDialog.class, waitForStart(ImageLocalDialog.class));
		assertEquals("30x40", size((ImageView) local.findViewById(R.id.imagezoomdialog_image)));

		// a URL the server doesn't have
		ImageZoomDialog gone = open(ImageZoomDialog.class, new Intent(app, ImageZoomDialog.class).putExtra("img_url", url.replace(".jpg", "x.jpg")));
		waitFor(gone::isFinishing);
		assertEquals(app.getString(R.string.msg_load_image_fail), toastText());
	}
}
