package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.AppTestBase;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.net.RequestUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
		ok(call("real_authen", "real_name", realName, "real_car", "510104199001011234 ", "z_pictrue", pics, "rid", ""));
		stubs.Accounts.review(MyApplication.uid, false, true, "");
		logIn(phone, "123456");
	}

	/** Balance raised by a paid recharge. */
	protected void recharged(String money) throws Exception {
		DataInfo order = ok(call("app_recharge", "money", money));
		stubs.Billing.answerPaid = true;
		try {
			assertEquals(true, stubs.Billing.pay(order.getData()));
		} finally {
			stubs.Billing.answerPaid = false;
		}
	}

	protected DataInfo call(String method, String... kv) {
		return RequestUrl.common(app, method, kv.length == 0 ? null : kv);
	}

	protected static DataInfo ok(DataInfo d) {
		assertEquals(d.getMessage(), 1, d.getState());
		return d;
	}

	protected double balance() throws Exception {
		return new JSONObject(ok(call("capital")).getData()).getDouble("money");
	}

	protected JSONArray ledger() throws Exception {
		return new JSONArray(ok(call("capital_log", "now_page", "1", "page_num", "15")).getData());
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app, screen));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a button of the latest alert dialog. */
	protected static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Picks an item of the latest choice dialog. */
	protected static void dialogItem(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_single_listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The row the list's adapter draws for item i (headers skipped). */
	protected static View row(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a.getView(i, null, list);
	}

	protected static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The intent the screen started for a result, waiting for it. */
	protected static Intent startedForResult(Activity a) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			found[0] = r == null ? null : r.intent;
			return r != null;
		});
		return found[0];
	}
}
