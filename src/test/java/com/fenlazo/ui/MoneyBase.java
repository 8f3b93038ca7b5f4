package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenlazo.AppTestBase;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.unit.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/** Set-up helpers of the Money*Test classes: states reached through the backend as the app's other screens do. */
public abstract class MoneyBase extends AppTestBase {
	protected String phone;

	@After
	public void unpaid() {
		stubs.Billing.answerPaid = false;
	}

	/** A new logged-in user. */
	protected void user() {
		phone = loggedInUser();
	}

	/** The user's real-name verification, passed by the admin; the next login brings it to the app. */
	protected void verified(String realName) throws Exception {
		String pics = stubs.Backend.storeFile(new byte[] {1}, "jpg") + "," + stubs.Backend.storeFile(new byte[] {2}, "jpg");
		call("real_authen", "real_name", realName, "real_car", "510104199001011234 ", "z_pictrue", pics, "rid", "");
		stubs.Accounts.review(MyApplication.uid, false, true, "");
		logIn(phone, "123456");
	}

	/** A new logged-in user, verified under realName, with one bank card. */
	protected void cardHolder(String realName, String cardNumber) throws Exception {
		user();
		verified(realName);
		call("add_bank", "bank_name", realName, "number", cardNumber);
	}

	/** Balance raised by a paid recharge. */
	protected void recharged(String money) throws Exception {
		DataInfo order = call("app_recharge", "money", money);
		stubs.Billing.answerPaid = true;
		try {
			assertEquals(true, stubs.Billing.pay(order.getData()));
		} finally {
			stubs.Billing.answerPaid = false;
		}
	}

	protected double balance() throws Exception {
		return new JSONObject(call("capital").getData()).getDouble("money");
	}

	protected JSONArray ledger() throws Exception {
		return new JSONArray(call("capital_log", "now_page", "1", "page_num", "15").getData());
	}

	/** Scrolls the list to its end and lets it go, as a user asking for the next page. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top, slowly, and lets go. */
	protected static void pullToRefresh(ListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int i = 1; i <= 6; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, 50, 20 + 2000 * i / 6, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3500, MotionEvent.ACTION_UP, 50, 2020, 0));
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
