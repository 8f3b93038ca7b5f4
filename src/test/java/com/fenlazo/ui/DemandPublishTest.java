/*
 * Robolectric test of the publish form in the main screen's input tab. It clicks save with an
 * empty form and expects one refusal toast per missing field, in a fixed order. After each refusal
 * it fills just that field. The test then checks that the picture list follows the grid, publishes
 * the demand, and reads the new demand back from the orders tab, which the host is expected to
 * bring up. chooseAddress and mine are helpers: the first returns a result from the map screen,
 * the second reads the demand list.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fenlazo.bean.CUTaskInfo;
import com.fenlazo.map.MapActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

public class DemandPublishTest extends DemandTestBase {
	/** Publish a demand: each check in its order, then the 订单 tab shows it. */
	@Test
	public void publishChecksEachFieldThenTheOrdersTabShowsTheDemand() {
		String phone = loggedInUser();
		Fragment orders = tab(1);
		Fragment input = tab(2);
		View v = input.getView();
		// checks and fill are parallel arrays: the i-th save click must show checks[i], then
		// fill[i] fixes just that field, so the next click moves on to the next check; for
		// example, the first click on an empty form shows "分类没有选择!".
		String[] checks = {"分类没有选择!", "需求没有填写!", "必须上传一张图片!", "请填写您的姓名!", "请选择您所在的位置!",
				"请填写需求的简要标题!", "请填写需求的详情!", "手机号码不能为空", "手机号码格式不正确"};
		Runnable[] fill = {
				() -> { v.findViewById(R.id.input_class_layout).performClick(); pick(1); },
				() -> { v.findViewById(R.id.input_task_layout).performClick(); pick(1); },
				() -> addPicture(main, v, R.id.up_file_layout, R.id.up_img_gridview),
				() -> type(v, R.id.input_userName, "李四"),
				() -> chooseAddress(v),
				() -> type(v, R.id.input_title, "冰箱不制冷"),
				() -> type(v, R.id.input_memo, "冷藏室不冷\n请带工具"),
				() -> type(v, R.id.input_tel, "12345"),
				() -> type(v, R.id.input_tel, phone)};
		// The phone field is emptied so that the empty-number check is reached before the format
		// check; "12345" then fails the format, and the user's own phone passes.
		type(v, R.id.input_tel, "");
		for (int i = 0; i < checks.length; i++) {
			v.findViewById(R.id.input_save_btn).performClick();
			waitForToast(checks[i]);
			fill[i].run();
		}
		// the pictures are taken as the grid now shows them: none left fails, and the cover is one still there
		tapItem((GridView) v.findViewById(R.id.up_img_gridview), 0);
		pick(1);
		// With the only picture removed from the grid, the picture check (index 2) fails again,
		// and fill[2] adds a new picture.
		v.findViewById(R.id.input_save_btn).performClick();
		waitForToast(checks[2]);
		fill[2].run();
		assertEquals("冰箱冷柜", text(v, R.id.input_class));
		assertEquals("维修", text(v, R.id.input_task));
		v.findViewById(R.id.top_layout_sure).performClick();
		waitForToast("发布成功!请等待师傅报价");

		// the host shows the 订单 tab, which loads the new demand
		waitFor(() -> orders.isVisible() && mine(orders).size() == 1);
		CUTaskInfo d = mine(orders).get(0);
		assertEquals("冰箱不制冷", d.getTitle());
		// The newline typed into the details is stored as a space.
		assertEquals("冷藏室不冷 请带工具", d.getContent());
		assertEquals("维修", d.getClassify());
		assertEquals("冰箱冷柜", d.getDevice());
		assertEquals("李四", d.getUsername());
		// With a single picture, the cover and the picture list are the same URL.
		assertTrue(d.getLogo().endsWith(".jpg") && d.getImages().equals(d.getLogo()));
		assertEquals(1, d.getState());
		// A successful publish clears the form.
		assertEquals("", text(v, R.id.input_title));
	}

	private static List<CUTaskInfo> mine(Fragment orders) {
		return items((ListView) orders.getView().findViewById(R.id.invite_left_listview));
	}

	/** The map screen, confirmed where it starts. */
	private void chooseAddress(View v) {
		v.findViewById(R.id.input_address_layout).performClick();
		IntentForResult request = started(main);
		MapActivity map = open(MapActivity.class, request.intent);
		EditText address = (EditText) map.findViewById(R.id.map_layout_address);
		// The map screen fills in its address asynchronously, so the test waits for it before
		// confirming.
		waitFor(() -> address.getText().length() > 0);
		map.findViewById(R.id.top_layout_sure).performClick();
		answer(main, request.intent, map);
		assertEquals(address.getText().toString(), text(v, R.id.input_address));
	}
}
