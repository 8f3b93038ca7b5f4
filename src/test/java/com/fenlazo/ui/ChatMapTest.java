/*
 * Drives MapActivity as the publish screen opens it, against the map view's BaiduMap. It checks an
 * empty search and a search with no match, then a tap on a point that fills in its street. A
 * matching search moves the map target and opens an info window. Confirming finishes with result
 * code 1 and the address, latitude and longitude as extras, and destroying the screen removes the
 * info window.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fenlazo.AppTestBase;
import com.fenlazo.map.MapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatMapTest extends AppTestBase {

	@Test
	public void searchOrTapAnAddressAndReturnTheChosenPoint() {
		// as the publish screen asks for it
		Intent ask = new Intent(app, MapActivity.class).putExtra("title", app.getString(R.string.service_address)).putExtra("type", "this");
		ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, ask).setup();
		MapActivity map = screen.get();
		EditText address = (EditText) map.findViewById(R.id.map_layout_address);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The address is filled in asynchronously, so the test waits for the start position's text
		// before changing it.
		waitFor(() -> address.getText().length() > 0); // the start position's address

		// An empty key answers the key_null toast and does no search.
		address.setText("");
		map.findViewById(R.id.map_layout_search_btn).performClick();
		assertEquals(app.getString(R.string.key_null), toastText());
		address.setText("火星基地");
		map.findViewById(R.id.map_layout_search_btn).performClick();
		waitForToast("没有找到相应位置信息,请修改关键词重试");

		// Tapping a point fills the address field from that position; the wait ends once the
		// street name shows.
		baidu.tapPoi(new MapPoi(new LatLng(30.645, 104.049)));
		waitFor(() -> address.getText().toString().contains("武侯祠大街"));

		address.setText("春熙路");
		map.findViewById(R.id.map_layout_search_btn).performClick();
		// Idling the main looper runs the posted search result, so the map target, info window and
		// loading dialog are settled before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30.659, baidu.getMapStatus().target.latitude, 1e-6);
		assertTrue(baidu.getInfoWindow() != null);
		assertFalse(map.loading.isShowing());

		map.findViewById(R.id.top_layout_sure).performClick();
		assertTrue(map.isFinishing());
		// The confirmed result carries the searched text as address and the found point, for
		// example 30.659 and 104.084 for the second search.
		assertEquals(1, shadowOf(map).getResultCode());
		Intent chosen = shadowOf(map).getResultIntent();
		assertEquals("春熙路", chosen.getStringExtra("address"));
		assertEquals(30.659, chosen.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(104.084, chosen.getDoubleExtra("lng", 0), 1e-6);
		// the shown map is released with the screen
		screen.destroy();
		assertNull(baidu.getInfoWindow());
	}
}
