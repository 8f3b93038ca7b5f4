package com.fenlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.bean.CUTaskInfo;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.ui.CULoginActivity;
import com.fenlazo.ui.CUMain;
import com.fenlazo.ui.R;
import com.fenlazo.ui.RotaPictureActivity;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.net.JsonData;
import com.fenlazo.unit.net.RequestUrl;
import com.fenlazo.widget.LoadingDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the servers of stubs/ run in this JVM on free ports, and the app's settings point at
 * them. Their state lives as long as the JVM, so every test makes its own users (newPhone()). Below that, the
 * helpers the tests share: backend calls and the demand life cycle, screens, dialogs, lists and pictures.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static int[] ports;
	private static int phones;
	private int pictures;

	protected Application app;
	/** The tabs' host that tab() started. */
	protected CUMain main;

	@Before
	public void startServers() throws Exception {
		if (ports == null) {
			ports = stubs.Servers.start(0, 0);
		}
		MyApplication.server = "http://127.0.0.1:" + ports[0];
		MyApplication.geocoder = MyApplication.server + "/geocoder";
		MyApplication.chatHost = "127.0.0.1";
		MyApplication.chatPort = ports[1];
		// a new run of the app: no one logged in, no session cookie
		MyApplication.LOGINTYPE = false;
		MyApplication.account = null;
		MyApplication.userId = null;
		MyApplication.uid = 0;
		MyApplication.pwdMD5 = null;
		MyApplication.qqOpenID = null;
		MyApplication.qqTokenID = null;
		MyApplication.isSucSocketLogin = false;
		MyApplication.isSucSocketSend = false;
		forgetSession();
		app = RuntimeEnvironment.getApplication();
	}

	/** Drops the session cookie the app keeps, as when the session runs out. */
	protected static void forgetSession() throws Exception {
		Field cookies = Class.forName("com.fenlazo.unit.net.NetWork").getDeclaredField("cookies");
		cookies.setAccessible(true);
		((Map<?, ?>) cookies.get(null)).clear();
	}

	// ---- users

	/** A phone number no other test uses. */
	protected static String newPhone() {
		return String.format("1380000%04d", ++phones);
	}

	/** Registers phone with password through the backend methods the register screen uses. */
	protected DataInfo signUp(String phone, String password) {
		RequestUrl.common(app, "re_yzm", new String[] {"number", phone});
		return RequestUrl.common(app, "register", new String[] {"number", phone, "password", password,
				"yzm", stubs.Backend.lastCode(phone), "is_red", "1"});
	}

	/** Registers a new user with the password 123456; returns the phone. */
	protected String newUser() {
		String phone = newPhone();
		signUp(phone, "123456");
		return phone;
	}

	/** Registers and logs in a new user, as the login screen leaves it; returns the phone. */
	protected String loggedInUser() {
		String phone = newUser();
		logIn(phone, "123456");
		return phone;
	}

	protected DataInfo logIn(String phone, String password) {
		return RequestUrl.login(app, phone, password, 1);
	}

	/** Logs in on the login screen and returns when it opens CUMain. */
	protected void logInOnScreen(String phone, String password) {
		CULoginActivity login = open(CULoginActivity.class);
		type(login, R.id.login_layout_username, phone);
		type(login, R.id.login_layout_password, password);
		click(login, R.id.login_layout_login_btn);
		waitForStart(CUMain.class);
	}

	// ---- the backend, as the app's screens call it

	/** Calls a backend method as the app does (data: key, value, ...); it must succeed. */
	protected DataInfo call(String method, String... kv) {
		DataInfo d = RequestUrl.common(app, method, kv.length == 0 ? null : kv);
		assertEquals(method + ": " + d.getMessage(), 1, d.getState());
		return d;
	}

	/** Publishes a demand as the logged-in user with the backend method the publish screen calls; returns it. */
	protected CUTaskInfo publish(String phone, String classify, int device, String title, int province, int city, String images) {
		call("release_demand", "classify", classify, "device", "" + device, "sb_name", "空调", "title", title,
				"content", title + "的详情", "address", "人民中路一段", "lng", "104.07", "lat", "30.668", "username", "张三",
				"phone", phone, "logo", images.split(",")[0], "images", images, "province", "" + province, "city", "" + city,
				"area", "0");
		return mine().get(0);
	}

	/** The logged-in user's demands, newest first. */
	protected List<CUTaskInfo> mine() {
		return JsonData.getOrderTaskInfos(app, call("demand_list", "now_page", "1", "page_num", "10", "is_user", "1").getData());
	}

	/** The logged-in user quotes on the demand. */
	protected void quote(int did, String offer) {
		call("accept_demand", "did", "" + did, "offer", offer, "remarks", "明天上门");
	}

	/** The logged-in owner chooses the demand's newest quote; returns its order's id. */
	protected String choose(int did) {
		String order = JsonData.getQuoteInfos(app, call("accept_demand_list", "now_page", "1", "page_num", "10", "state", "11",
				"s_type", "0", "did", "" + did).getData()).get(0).getOrder_id();
		call("sure_demand", "did", "" + did, "order_id", order);
		return order;
	}

	// ---- waits, toasts and started screens

	/** Runs the main looper until the condition holds (work on other threads posts back to it). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting; last toast: " + toastText());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Text of the latest toast: the app's own toast view (R.layout.toast) or a plain one. */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			TextView tv = (TextView) toast.getView().findViewById(R.id.mytoast_text);
			if (tv != null) {
				return tv.getText().toString();
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until a toast with this text shows. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(toastText()));
	}

	/** The next activity the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits until the app starts an activity of this class and returns its intent. */
	protected Intent waitForStart(Class<?> activity) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i = nextStarted(); i != null; i = nextStarted()) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits until the activity starts a screen for a result; returns that request. */
	protected static IntentForResult started(Activity from) {
		IntentForResult[] found = new IntentForResult[1];
		waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		return found[0];
	}

	/** Hands the screen's result back to the activity that started it with the request. */
	protected static void answer(Activity from, Intent request, Activity screen) {
		shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- screens and their views

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, null);
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the tabs' host once and shows the tab; returns its fragment once it has its view and its loading dialog is gone. */
	protected Fragment tab(int index) {
		if (main == null) {
			main = open(CUMain.class);
		}
		((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog) || !ShadowDialog.getLatestDialog().isShowing());
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(new String[] {"首页", "订单", "发布", "我的"}[index]);
		assertNotNull(f.getView());
		if (index == 3 && MyApplication.LOGINTYPE) {
			// 我的 loads the balance and logs in again in the background before it shows the balance
			waitFor(() -> !"0".equals(text(f.getView(), R.id.price)));
		}
		return f;
	}

	protected static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// ---- dialogs and lists

	/** Taps a button of the latest dialog, which shows (MyDialogAlert: R.id.dialog_ok / dialog_cancel). */
	protected static void tapDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
	}

	/** Picks item i of the latest dialog's choice list (MyDialogSelect). */
	protected static void pick(int i) {
		pick(R.id.activity_dialog_single_listview, i);
	}

	/** Picks item i of the list listId of the latest dialog. */
	protected static void pick(int listId, int i) {
		tapItem((ListView) ShadowDialog.getLatestDialog().findViewById(listId), i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps item i of a list or grid as a user would. */
	protected static void tapItem(AdapterView<?> list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The items of a list's adapter past its headers and footers (none while it has no adapter). */
	@SuppressWarnings("unchecked")
	protected static <T> List<T> items(ListView list) {
		List<T> items = new ArrayList<>();
		Adapter a = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++) {
			items.add((T) a.getItem(i));
		}
		return items;
	}

	/** The rows the list's adapter draws for its items. */
	protected static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<>();
		for (int i = 0, n = items(list).size(); i < n; i++) {
			rows.add(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list));
		}
		return rows;
	}

	/** The row whose view tv shows this text. */
	protected static View row(ListView list, int tv, String text) {
		for (View row : rows(list)) {
			TextView t = (TextView) row.findViewById(tv);
			if (t != null && text.equals(t.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	// ---- pictures

	protected static byte[] jpegBytes(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Writes a w x h JPEG, as a camera or the gallery would leave it. */
	protected static File jpeg(File file, int w, int h) {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpegBytes(w, h));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	/** A w x h JPEG of this name in the app's cache. */
	protected File jpeg(String name, int w, int h) {
		return jpeg(new File(app.getCacheDir(), name), w, h);
	}

	/**
	 * A picture from the gallery for the screen that host runs: answers the gallery the host asked with the file,
	 * then runs the rotate screen the host starts on it, confirmed as it opens, and hands its result back. Where the
	 * rotate screen waits for the crop (the head image), the crop writes the picture to its output and answers.
	 */
	protected static void galleryPicture(Activity host, File picture) {
		IntentForResult gallery = started(host);
		shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult rotate = started(host);
		assertEquals(RotaPictureActivity.class.getName(), rotate.intent.getComponent().getClassName());
		assertEquals(picture.getPath(), rotate.intent.getStringExtra("path"));
		RotaPictureActivity rota = open(RotaPictureActivity.class, rotate.intent);
		rota.findViewById(R.id.top_layout_sure).performClick();
		if (!rota.isFinishing()) {
			IntentForResult crop = started(rota);
			jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 120, 120);
			shadowOf(rota).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		}
		answer(host, rotate.intent, rota);
	}

	/** Adds a gallery picture with the add button of a screen that host runs; waits until the grid shows one more. */
	protected void addPicture(Activity host, View screen, int button, int grid) {
		GridView gridView = (GridView) screen.findViewById(grid);
		int before = gridView.getAdapter().getCount();
		screen.findViewById(button).performClick();
		pick(1);
		galleryPicture(host, jpeg("gallery" + ++pictures + ".jpg", 40, 30));
		waitFor(() -> gridView.getAdapter().getCount() == before + 1);
	}

	/** Base of the tests' stand-ins for the device's content providers: holds nothing; each answers what it stands in for. */
	public abstract static class ProviderStandIn extends ContentProvider {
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

	/** Scrolls the list to its end and lets it go, as a user asking for the next page. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top, slowly, and lets go. */
	protected static void pullToRefresh(ListView list) {
		drag(list, 0, 2000);
	}

	/** Shows the row at position and drags the list by dy, slowly, then lets go. */
	protected static void drag(ListView list, int position, int dy) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		int y = dy > 0 ? 20 : 300;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 6; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, 50, y + dy * i / 6, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3500, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	/** The server address the app uses is answered by no one until the returned address is put back. */
	protected static String serverDown() {
		String server = MyApplication.server;
		MyApplication.server = "http://127.0.0.1:1";
		return server;
	}

	/** Puts the device on this network, null for none, and answers the one it was on. */
	protected static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}
}
