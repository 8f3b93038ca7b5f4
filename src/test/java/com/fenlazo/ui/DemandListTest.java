package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenlazo.bean.CUTaskInfo;
import com.fenlazo.bean.NeedsInfo;
import com.fenlazo.widget.CUViewMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class DemandListTest extends DemandTestBase {
	/** The four tabs show their fragments; a tab switch and Back go to the shown fragment first. */
	@Test
	public void tabsShowTheirFragmentsAndSwitchAndBackAskTheFragment() {
		loggedInUser();
		Class<?>[] fragments = {CUIndex.class, CUOrder.class, CUInput.class, CUUserCenter.class};
		Fragment[] shown = new Fragment[4];
		for (int i = fragments.length - 1; i >= 0; i--) {
			shown[i] = tab(i);
			assertEquals(fragments[i], shown[i].getClass());
		}
		for (int i = 1; i < 4; i++) {
			assertTrue(shown[0].isVisible() && !shown[i].isVisible());
		}
		// 首页: its menu closes on a tab switch and on Back, and Back then asks whether to leave
		Fragment home = tab(0);
		home.getView().findViewById(R.id.btn_state).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		tab(1);
		assertFalse(menu.isShowing());
		tab(0).getView().findViewById(R.id.btn_order).performClick();
		menu = shadowOf(app).getLatestPopupWindow();
		main.onBackPressed();
		assertFalse(menu.isShowing());
		assertEquals(app.getString(R.string.stop_app_content), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content));
		ShadowDialog.getLatestDialog().dismiss();
		// 我的 with an unsaved change keeps Back and warns on a tab switch
		Fragment me = tab(3);
		me.getView().findViewById(R.id.input_sex_layout).performClick();
		pick(2);
		main.onBackPressed();
		assertEquals("提示: 您更新的个人信息尚未保存!", toastText());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		tab(1);
		assertEquals("提示: 您刚刚更新的个人信息尚未保存!", toastText());
	}

	/** Home list: all demands, then an area, load more, a type, pull to refresh and a state. */
	@Test
	public void homeListTakesAreaLoadMoreTypeRefreshAndState() throws Exception {
		String owner = loggedInUser();
		String pic = upload();
		for (int i = 0; i < 11; i++) {
			publish(owner, i < 3 ? "维修" : "安装", 1, "深圳需求" + i, 19, 1902, pic);
		}
		CUTaskInfo chosen = mine().get(9);
		String worker = loggedInUser();
		quote(chosen.getId(), "80");
		logIn(owner, "123456");
		String order = choose(chosen.getId());

		Fragment home = tab(0);
		ListView list = (ListView) home.getView().findViewById(R.id.order_layout_listview);
		waitFor(() -> titles(list).size() == 10);
		assertEquals("深圳需求10", titles(list).get(0));
		assertEquals("全国", text(home.getView(), R.id.top_layout_area));

		home.getView().findViewById(R.id.top_layout_arealist).performClick();
		pick(R.id.dialog_city_state, 3);
		pick(R.id.dialog_city_acity, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_ok).performClick();
		waitFor(() -> "深圳".equals(text(home.getView(), R.id.top_layout_area)) && titles(list).size() == 10
				&& titles(list).get(9).equals("深圳需求1"));
		assertEquals("深圳需求10", titles(list).get(0));
		// offline, a pull and a scroll to the end end; online the next page loads
		NetworkInfo net = network(null);
		drag(list, 0, 2000);
		assertEquals(app.getString(R.string.pull_refresh), refreshTip(list));
		drag(list, list.getCount() - 1, -100);
		network(net);

		drag(list, list.getCount() - 1, -100);
		waitFor(() -> titles(list).contains("深圳需求0"));
		// a row of the first page still pays
		row(list, R.id.border_item_title, "深圳需求1").findViewById(R.id.bjnumber).performClick();
		assertEquals(CUPayInfoActivity.class.getName(), started(main).intent.getComponent().getClassName());

		menu(home, R.id.btn_order, 2);
		waitFor(() -> titles(list).equals(List.of("深圳需求2", "深圳需求1", "深圳需求0")));

		publish(owner, "维修", 1, "深圳需求11", 19, 1902, pic);
		drag(list, 0, 2000);
		waitFor(() -> titles(list).equals(List.of("深圳需求11", "深圳需求2", "深圳需求1", "深圳需求0")));
		menu(home, R.id.btn_state, 2);
		waitFor(() -> titles(list).equals(List.of("深圳需求1")));
		assertEquals("服务中", text(home.getView(), R.id.btn_state));
		assertEquals("维修需求", text(home.getView(), R.id.btn_order));

		// a refresh that finds none (the order is done) still ends
		String code = new JSONObject(call("demand_details", "id", chosen.getId() + "").getData()).getString("reg_yzm");
		logIn(worker, "123456");
		call("success_order", "order_id", order, "yzm", code, "images", "");
		drag(list, 0, 2000);
		assertEquals("正在刷新...", refreshTip(list));
		waitFor(() -> !"正在刷新...".equals(refreshTip(list)));
	}

	/** Search, started by intent: the reply's demands fill the list; an empty key or no match; a new search after a later page; an offline pull and page; a failed refresh. */
	@Test
	public void searchShowsTheMatchingDemands() {
		String owner = loggedInUser();
		String pic = upload();
		publish(owner, "维修", 1, "热水器漏水", 23, 2301, pic);
		publish(owner, "安装", 1, "装热水器", 23, 2301, pic);
		publish(owner, "安装", 1, "装空调", 23, 2301, pic);
		SearchActivity search = open(SearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.search_layout_listview);
		search.findViewById(R.id.search_title_sure).performClick();
		assertEquals("请输入关键字", toastText());

		type(search, R.id.search_title_key, "热水器");
		search.findViewById(R.id.search_title_sure).performClick();
		waitFor(() -> items(list).size() >= 2);
		List<NeedsInfo> found = items(list);
		assertEquals("装热水器", found.get(0).getTitle());
		assertEquals("热水器漏水", found.get(1).getTitle());
		assertTrue(found.get(0).getSmallImgUrl().endsWith("_s.jpg"));
		assertEquals("装热水器", text(row(list, R.id.needs_item_title, "装热水器"), R.id.needs_item_title));

		type(search, R.id.search_title_key, "没有这种需求");
		search.findViewById(R.id.search_title_sure).performClick();
		waitFor(() -> items(list).isEmpty());
		assertEquals("没有找到相关的需求", toastText());

		// a new search starts at the first page, after a later page was shown
		for (int i = 0; i < 16; i++) {
			publish(owner, "安装", 1, "装壁炉" + i, 23, 2301, pic);
		}
		type(search, R.id.search_title_key, "壁炉");
		search.findViewById(R.id.search_title_sure).performClick();
		waitFor(() -> items(list).size() == 15);
		scrollToEnd(list);
		waitFor(() -> items(list).size() == 16);
		search.findViewById(R.id.search_title_sure).performClick();
		waitFor(() -> items(list).size() == 15);
		assertEquals("装壁炉15", ((NeedsInfo) items(list).get(0)).getTitle());
		NetworkInfo net = network(null);
		drag(list, 0, 2000);
		assertEquals(app.getString(R.string.pull_refresh), refreshTip(list));
		scrollToEnd(list);
		network(net);
		scrollToEnd(list);
		waitFor(() -> items(list).size() == 16);

		// a refresh that fails ends
		serverDown();
		drag(list, 0, 2000);
		assertEquals("正在刷新...", refreshTip(list));
		waitForToast(app.getString(R.string.net_error));
		assertEquals(app.getString(R.string.pull_refresh), refreshTip(list));
	}

	/** The tip of the list's pull-to-refresh header. */
	private static String refreshTip(ListView list) {
		return text(list.getAdapter().getView(0, null, list), R.id.head_tipsTextView);
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (Object d : items(list)) {
			titles.add(((CUTaskInfo) d).getTitle());
		}
		return titles;
	}

	/** Picks item i of the drop-down menu of a filter button. */
	private void menu(Fragment home, int button, int i) {
		home.getView().findViewById(button).performClick();
		CUViewMenu menu = (CUViewMenu) shadowOf(app).getLatestPopupWindow().getContentView();
		ListView items = (ListView) menu.findViewById(R.id.view_menu_listView01);
		items.getAdapter().getView(i, null, items).performClick();
	}
}
