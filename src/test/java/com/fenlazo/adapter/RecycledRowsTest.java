/*
 * Checks that six list adapters rebind a reused row fully. Each test fills an adapter with two
 * items parsed by JsonData from JSON text and binds item 0 into a fresh view. It then binds item 1
 * into that same view and asserts that item 0's texts, images, visibility or click handling did
 * not stay behind. Some tests also bind item 0 back to check the other direction. The shared
 * `onItem` listener records every bundle a row button hands over, so an empty `clicks` list means
 * no button reacted.
 */
package com.fenlazo.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenlazo.AppTestBase;
import com.fenlazo.imp.OnMyItemClickListeners;
import com.fenlazo.ui.R;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.net.JsonData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** A row view the list recycles shows the item it is bound to now, not the one it showed before. */
public class RecycledRowsTest extends AppTestBase {
	private Activity activity;
	private ListView parent;
	/** The bundles the adapters' buttons handed to the screen. */
	private final List<Bundle> clicks = new ArrayList<>();
	private final OnMyItemClickListeners onItem = (pos, b) -> clicks.add(b);

	@Before
	public void setUpList() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new ListView(activity);
		// The logged-in state is static, so it is set before every test. Uid 7 matches the first
		// item in orderRows and taskRows; the second task belongs to uid 8.
		MyApplication.LOGINTYPE = true;
		MyApplication.uid = 7;
	}

	/** Binds row 0 into a new view, then row 1 into that view. */
	private View recycled(BaseAdapter adapter) {
		// The view inflated for position 0 is passed as convertView for position 1, which is how a
		// ListView hands back a scrolled-off row.
		return adapter.getView(1, adapter.getView(0, null, parent), parent);
	}

	private static int resId(View image) {
		// Robolectric's shadow keeps the resource id the drawable was loaded from, so it can be
		// compared with an `R.drawable` constant.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void orderRows() {
		OrderAdapter adapter = new OrderAdapter(activity, 100, null, onItem);
		adapter.addInfoList(JsonData.getOrderInfos(app, "[{'uid':7,'state':1,'classify':'安装','order_id':'A1','province':'四川','city':'成都',"
				+ "'logo':'a.jpg','images':'a.jpg,b.jpg'},{'uid':7,'state':4,'is_pay':1,'classify':'维修','order_id':'B2','logo':'c.jpg'}]"), 1);
		// Row 1 is order B2 with state 4, is_pay 1, one logo and no province or city. The address
		// must be empty, and the image click must start nothing, although row 0 had two images.
		View row = recycled(adapter);
		assertEquals("", text(row, R.id.order_add));
		row.findViewById(R.id.order_item_img).performClick();
		assertNull(nextStarted());
		row.findViewById(R.id.bjnumber).performClick();
		row.findViewById(R.id.areastr).performClick();
		assertTrue(clicks.isEmpty());
		// back to the working order
		adapter.getView(0, row, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.split1).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.split2).getVisibility());
		assertEquals("竞价", text(row, R.id.bjnumber));
		assertEquals("完成", text(row, R.id.areastr));
	}

	@Test
	public void taskRows() {
		TaskAdapter adapter = new TaskAdapter(activity, 100, null, onItem);
		adapter.addInfoList(JsonData.getOrderTaskInfos(app, "[{'id':1,'uid':7,'state':3,'classify':'安装','subconten':2,'province':'四川','city':'成都'},"
				+ "{'id':2,'uid':8,'state':3,'classify':'安装','subconten':3,'province':'四川','city':'成都'}]"), 1);
		View row = recycled(adapter);
		// These taps land on a row whose task has uid 8 rather than the logged-in 7, and neither
		// may hand a bundle to the listener.
		row.findViewById(R.id.bjnumber).performClick();
		row.findViewById(R.id.areastr).performClick();
		assertTrue(clicks.isEmpty());
	}

	@Test
	public void quoteRows() {
		CUQuoteAdapter adapter = new CUQuoteAdapter(activity, 75, null, onItem);
		// Item 0 is state 4 and paid, item 1 is state 1 and unpaid. The reused row must show an
		// empty message and the stateinstal image, not item 0's.
		adapter.addInfoList(JsonData.getQuoteInfos(app, "[{'state':4,'is_pay':1},{'state':1,'is_pay':0}]"), 1);
		View row = recycled(adapter);
		assertEquals("", text(row, R.id.quote_msg));
		assertEquals(R.drawable.stateinstal, resId(row.findViewById(R.id.quote_suc)));
	}

	@Test
	public void amountLogRows() {
		CUAmountLogAdapter adapter = new CUAmountLogAdapter(activity, 75, null, onItem);
		// Item 0 is a log_type 1 entry with money 5, item 1 a log_type 2 entry with integral 3.
		// Item 1 must show "+3" in the integral field. Binding item 0 again must bring the price
		// field back, showing the money as a double, "+5.0".
		adapter.addInfoList(JsonData.getAmountInfos(app, "[{'log_type':1,'money':5},{'log_type':2,'integral':3}]"), 1);
		View row = recycled(adapter);
		assertEquals(View.VISIBLE, row.findViewById(R.id.proj_integral).getVisibility());
		assertEquals("+3", text(row, R.id.proj_integral));
		adapter.getView(0, row, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.proj_price).getVisibility());
		assertEquals("+5.0", text(row, R.id.proj_price));
	}

	@Test
	public void masterRows() {
		CUMasterAdapter adapter = new CUMasterAdapter(activity, 75, null, onItem);
		// The second master has no province or city, so the reused row's address must be cleared
		// rather than keep the first master's.
		adapter.addInfoList(JsonData.getMasterInfos(app, "[{'username':'甲','province':'四川','city':'成都'},{'username':'乙'}]"), 1);
		assertEquals("", text(recycled(adapter), R.id.master_addr));
	}

	@Test
	public void commentRows() {
		CommentAdapter adapter = new CommentAdapter(activity, 100, null, onItem);
		adapter.addInfoList(JsonData.getOrderInfos(app, "[{'state':1,'classify':'安装','province':'四川','city':'成都'},"
				+ "{'state':1,'classify':'安装','logo':'c.jpg','images':'c.jpg'}]"), 1);
		View row = recycled(adapter);
		assertEquals("", text(row, R.id.order_add));
		row.findViewById(R.id.order_item_img).performClick();
		Intent photos = nextStarted();
		assertEquals(0, photos.getIntExtra("index", -1));
	}
}
