package com.fenlazo.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.AppTestBase;
import com.fenlazo.bean.CUTaskInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.LoadingDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Set-up and driving helpers of the demand, quote and order tests. */
abstract class DemandTestBase extends AppTestBase {
	protected CUMain main;

	/** Publishes a demand as the logged-in user with the backend method the publish screen calls; returns it. */
	protected CUTaskInfo publish(String phone, String classify, String title, int province, int city, String images) {
		String logo = images.split(",")[0];
		DataInfo d = RequestUrl.common(app, "release_demand", new String[] {"classify", classify, "device", "1", "sb_name", "空调",
				"title", title, "content", title + "的详情", "address", "人民中路一段", "lng", "104.07", "lat", "30.668", "username", "张三",
				"phone", phone, "logo", logo, "images", images, "province", "" + province, "city", "" + city, "area", "0"});
		if (d.getState() != 1) {
			throw new AssertionError(d.getMessage());
		}
		return mine().get(0);
	}

	/** The logged-in user's demands, newest first. */
	protected List<CUTaskInfo> mine() {
		DataInfo d = RequestUrl.common(app, "demand_list", new String[] {"now_page", "1", "page_num", "10", "is_user", "1"});
		return JsonData.getOrderTaskInfos(app, d.getData());
	}

	/** The logged-in user quotes on the demand. */
	protected void quote(int did, String offer) {
		DataInfo d = RequestUrl.common(app, "accept_demand", new String[] {"did", "" + did, "offer", offer, "remarks", "明天上门"});
		if (d.getState() != 1) {
			throw new AssertionError(d.getMessage());
		}
	}

	/** The logged-in owner chooses the demand's newest quote. */
	protected void choose(int did) {
		DataInfo d = RequestUrl.common(app, "accept_demand_list", new String[] {"now_page", "1", "page_num", "10", "state", "11",
				"s_type", "0", "did", "" + did});
		String order = JsonData.getQuoteInfos(app, d.getData()).get(0).getOrder_id();
		d = RequestUrl.common(app, "sure_demand", new String[] {"did", "" + did, "order_id", order});
		if (d.getState() != 1) {
			throw new AssertionError(d.getMessage());
		}
	}

	/** Uploads a small picture as the logged-in user; returns its URL. */
	protected String upload() {
		return RequestUrl.upImages(app, jpeg(new File(app.getCacheDir(), "p" + System.nanoTime() + ".jpg")),
				new String[] {"id", "0", "mulu", "need", "type", "0"}).getData();
	}

	/** Writes a small JPEG, as a camera or the gallery would leave it. */
	protected static File jpeg(File file) {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(5, 5, 20, 10);
		try {
			ImageIO.write(image, "jpg", file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	/** A picture from the gallery on a screen that host runs: the rotate screen, then the upload into its grid. */
	protected void addPicture(Activity host, View screen) {
		screen.findViewById(R.id.up_file_layout).performClick();
		pick(R.id.activity_dialog_single_listview, 1);
		IntentForResult gallery = started(host);
		File photo = jpeg(new File(app.getCacheDir(), "gallery.jpg"));
		shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult rotate = started(host);
		RotaPictureActivity rota = Robolectric.buildActivity(RotaPictureActivity.class, rotate.intent).setup().get();
		rota.findViewById(R.id.top_layout_sure).performClick();
		answer(host, rotate, rota);
		GridView grid = (GridView) screen.findViewById(R.id.up_img_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 1);
	}

	/** Starts the tabs' host and shows the tab; returns its fragment once it has its view and its loading dialog is gone. */
	protected Fragment tab(int index) {
		if (main == null) {
			main = Robolectric.buildActivity(CUMain.class).setup().get();
		}
		((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog) || !ShadowDialog.getLatestDialog().isShowing());
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(new String[] {"首页", "订单", "发布", "我的"}[index]);
		assertNotNull(f.getView());
		return f;
	}

	/** The rows of a list (its adapter's items past the headers). */
	@SuppressWarnings("unchecked")
	protected static <T> List<T> rows(ListView list) {
		List<T> rows = new ArrayList<>();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) != null) {
				rows.add((T) a.getItem(i));
			}
		}
		return rows;
	}

	/** The row view showing this text in the view tv (as the list would draw it). */
	protected static View row(ListView list, int tv, String text) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			TextView t = (TextView) v.findViewById(tv);
			if (t != null && text.equals(t.getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps item i of the latest dialog's list (the app's choice dialogs). */
	protected static void pick(int listId, int i) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Text of a view. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The next screen the activity started for a result. */
	protected static IntentForResult started(Activity from) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(r);
		return r;
	}

	/** Hands the screen's result back to the activity that started it. */
	protected static void answer(Activity from, IntentForResult request, Activity screen) {
		shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
