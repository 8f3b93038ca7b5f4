package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenlazo.AppTestBase;
import com.fenlazo.db.DBOperation;
import com.fenlazo.widget.ImageLocalDialog;
import com.fenlazo.widget.ImageZoomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

public class PictureTest extends AppTestBase {

	private static byte[] jpegBytes(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Writes a w x h JPEG to file. */
	private static File jpeg(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(jpegBytes(w, h));
		out.close();
		return file;
	}

	private File jpeg(String name, int w, int h) throws Exception {
		return jpeg(new File(app.getCacheDir(), name), w, h);
	}

	/** A w x h JPEG served by the backend; its URL. */
	private static String served(int w, int h) {
		return stubs.Backend.storeFile(jpegBytes(w, h), "jpg");
	}

	private static String size(Bitmap b) {
		return b.getWidth() + "x" + b.getHeight();
	}

	private static String size(File f) {
		return size(BitmapFactory.decodeFile(f.getPath()));
	}

	private static String size(ImageView v) {
		return size(((BitmapDrawable) v.getDrawable()).getBitmap());
	}

	/**
	 * Stands in for the device's media provider: the platform has it scan the file:// output an app of an old
	 * target gives the camera; this one answers with the file itself, where the camera then writes.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps item position of an AdapterView (grid or list), as a user would. */
	private static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Picks item position of the dialog on top. */
	private static void pick(int position) {
		tapItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_single_listview), position);
	}

	@Test
	public void rotateTurnsEachPressNinetyDegreesAndSaves() throws Exception {
		File newPath = new File(app.getCacheDir(), "rotated.jpg");
		Intent intent = new Intent(app, RotaPictureActivity.class).putExtra("path", jpeg("src.jpg", 40, 20).getPath())
				.putExtra("newPath", newPath.getPath()).putExtra("type", 2);
		RotaPictureActivity rota = Robolectric.buildActivity(RotaPictureActivity.class, intent).setup().get();
		ImageView display = (ImageView) rota.findViewById(R.id.imagefilter_display);
		assertEquals("40x20", size(display));
		rota.findViewById(R.id.rota_left).performClick();
		assertEquals("20x40", size(display));
		rota.findViewById(R.id.rota_left).performClick();
		assertEquals("40x20", size(display)); // 180 degrees, not 270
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
		RotaPictureActivity rota = Robolectric.buildActivity(RotaPictureActivity.class, intent).setup().get();
		rota.findViewById(R.id.rota_right).performClick();
		rota.findViewById(R.id.top_layout_sure).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(rota).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		assertEquals("30x60", size(new File(crop.intent.getData().getPath())));
		assertEquals(Uri.fromFile(newPath), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(120, crop.intent.getIntExtra("outputX", 0));
		assertFalse(rota.isFinishing());
		// no data back: the screen stays for another try
		shadowOf(rota).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertFalse(rota.isFinishing());
		shadowOf(rota).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertTrue(rota.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rota).getResultCode());

		// a gallery pick whose file could not be found comes without a path
		rota = Robolectric.buildActivity(RotaPictureActivity.class, new Intent(app, RotaPictureActivity.class)
				.putExtra("newPath", newPath.getPath()).putExtra("type", 2)).setup().get();
		assertEquals("没有找到图片", toastText());
		assertTrue(rota.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(rota).getResultCode());
	}

	@Test
	public void orderPicturesViewRemoveAddAndSubmit() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		loggedInUser();
		String a = served(30, 30), b = served(31, 31);
		Intent start = new Intent(app, UpPictureActivity.class).putExtra("url", a + "," + b).putExtra("id", 7).putExtra("mode", 1);
		UpPictureActivity up = Robolectric.buildActivity(UpPictureActivity.class, start).setup().get();
		GridView grid = (GridView) up.findViewById(R.id.up_order_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, up.findViewById(R.id.up_picture_add).getVisibility());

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
		ShadowActivity.IntentForResult camera = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 50, 20);
		shadowOf(up).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult toRota = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(3, toRota.requestCode);
		RotaPictureActivity rota = Robolectric.buildActivity(RotaPictureActivity.class, toRota.intent).setup().get();
		rota.findViewById(R.id.rota_left).performClick();
		rota.findViewById(R.id.top_layout_sure).performClick();
		shadowOf(up).receiveResult(toRota.intent, shadowOf(rota).getResultCode(), null);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		String added = (String) grid.getAdapter().getItem(1);
		InputStream in = new URL(added.replace("_s.", ".")).openStream();
		assertEquals("20x50", size(BitmapFactory.decodeStream(in)));
		in.close();

		// gallery: the picked file goes to the rotate screen
		File picked = jpeg("picked.jpg", 20, 10);
		up.findViewById(R.id.up_picture_btn).performClick();
		pick(1);
		ShadowActivity.IntentForResult gallery = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(up).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(picked.getPath(), shadowOf(up).getNextStartedActivityForResult().intent.getStringExtra("path"));

		up.findViewById(R.id.top_layout_sure).performClick();
		assertTrue(up.isFinishing());
		assertEquals(1, shadowOf(up).getResultCode());
		assertEquals(a + "," + added.replace("_s.", "."), shadowOf(up).getResultIntent().getStringExtra("taskimages"));
	}

	@Test
	public void orderPicturesUploadLogsInAgainAndSubmitNeedsAPicture() throws Exception {
		loggedInUser();
		UpPictureActivity up = Robolectric.buildActivity(UpPictureActivity.class,
				new Intent(app, UpPictureActivity.class).putExtra("mode", 1)).setup().get();
		up.findViewById(R.id.top_layout_sure).performClick();
		assertEquals(up.getString(R.string.no_pictures), toastText());
		assertFalse(up.isFinishing());

		// the session is gone when the upload starts
		Field cookies = Class.forName("com.fenlazo.unit.net.NetWork").getDeclaredField("cookies");
		cookies.setAccessible(true);
		((Map<?, ?>) cookies.get(null)).clear();
		File picked = jpeg("again.jpg", 20, 10);
		up.findViewById(R.id.up_picture_btn).performClick();
		pick(1);
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		Intent toRota = shadowOf(up).getNextStartedActivityForResult().intent;
		jpeg(new File(toRota.getStringExtra("newPath")), 20, 10);
		shadowOf(up).receiveResult(toRota, Activity.RESULT_OK, null);
		GridView grid = (GridView) up.findViewById(R.id.up_order_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertTrue(((String) grid.getAdapter().getItem(0)).contains("/files/"));
	}

	@Test
	public void photosPageThroughEitherExtra() throws Exception {
		String a = served(30, 10), b = served(10, 30);
		// from the order pictures in view mode: "urlList"
		UpPictureActivity up = Robolectric.buildActivity(UpPictureActivity.class,
				new Intent(app, UpPictureActivity.class).putExtra("url", a + "," + b)).setup().get();
		assertEquals(View.GONE, up.findViewById(R.id.up_picture_add).getVisibility());
		tapItem((GridView) up.findViewById(R.id.up_order_gridview), 1);
		PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, waitForStart(PhotosActivity.class)).setup().get();
		ViewPager pager = (ViewPager) photos.findViewById(R.id.photos_viewPager);
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> pagedImage(pager, "2/2") != null);
		assertEquals("10x30", size(pagedImage(pager, "2/2")));
		pager.setCurrentItem(0);
		waitFor(() -> pagedImage(pager, "1/2") != null);
		assertEquals("30x10", size(pagedImage(pager, "1/2")));

		// from a list row: "urlArray", with an index past its end kept on the last picture
		photos = Robolectric.buildActivity(PhotosActivity.class, new Intent(app, PhotosActivity.class)
				.putExtra("urlArray", new String[] {b, a}).putExtra("index", 5)).setup().get();
		ViewPager pager2 = (ViewPager) photos.findViewById(R.id.photos_viewPager);
		assertEquals(1, pager2.getCurrentItem());
		waitFor(() -> pagedImage(pager2, "2/2") != null);
		assertEquals("30x10", size(pagedImage(pager2, "2/2")));
	}

	/** The image view of the page whose counter reads label, once its picture is loaded. */
	private static ImageView pagedImage(ViewPager pager, String label) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			ImageView img = (ImageView) page.findViewById(R.id.photos_item_img);
			if (label.equals(((TextView) page.findViewById(R.id.photos_item_txt)).getText().toString()) && img.getDrawable() != null) {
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
		DBOperation.saveChatMsg(app, 0, "99", DBOperation.getUserInfo(app).getUserID(), "k1", 1, 3, url, 1);
		DBOperation.saveChatMsg(app, 0, "99", DBOperation.getUserInfo(app).getUserID(), "k2", 1, 3, sent.getPath(), 0);
		ChatLsitActivity chat = Robolectric.buildActivity(ChatLsitActivity.class, new Intent(app, ChatLsitActivity.class)
				.putExtra("account", "99").putExtra("name", "对方")).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);

		list.getAdapter().getView(0, null, list).findViewById(R.id.chat_left_img).performClick();
		Intent zoom = waitForStart(ImageZoomDialog.class);
		assertEquals(url, zoom.getStringExtra("img_url"));
		ImageZoomDialog z = Robolectric.buildActivity(ImageZoomDialog.class, zoom).setup().get();
		ViewSwitcher switcher = (ViewSwitcher) z.findViewById(R.id.imagezoomdialog_view_switcher);
		waitFor(() -> switcher.getDisplayedChild() == 1);
		assertEquals("40x30", size((ImageView) z.findViewById(R.id.imagezoomdialog_image)));

		list.getAdapter().getView(1, null, list).findViewById(R.id.chat_right_img).performClick();
		ImageLocalDialog local = Robolectric.buildActivity(ImageLocalDialog.class, waitForStart(ImageLocalDialog.class)).setup().get();
		assertEquals("30x40", size((ImageView) local.findViewById(R.id.imagezoomdialog_image)));

		// a URL the server doesn't have
		ImageZoomDialog gone = Robolectric.buildActivity(ImageZoomDialog.class,
				new Intent(app, ImageZoomDialog.class).putExtra("img_url", url.replace(".jpg", "x.jpg"))).setup().get();
		waitFor(gone::isFinishing);
		assertEquals(app.getString(R.string.msg_load_image_fail), toastText());
	}
}
