/*
 * Robolectric tests that drive the demand, quote and order screens end to end. Each test creates
 * users through the base-class helpers and sets up demands, quotes and choices, partly through
 * backend calls and partly by clicking. It then checks lists, toasts and started intents. Loads
 * run asynchronously, so every check after a click waits with waitFor or waitForToast. A screen
 * opened for a result is built from the intent its caller started, and answer returns its result
 * to the caller, which reloads only then. openQuote keeps its request in quoteRequest for a later
 * answer, and the private helpers drive the paging and pull-to-refresh paths.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.fenlazo.bean.CUOrderInfo;
import com.fenlazo.bean.CUQuoteInfo;
import com.fenlazo.bean.CUTaskInfo;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.net.JsonData;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class DemandOrderTest extends DemandTestBase {
	/**
	 * Set by openQuote and read later to hand the quote view's result back to the detail screen,
	 * so it holds a usable request only after openQuote has run in the same test.
	 */
	private IntentForResult quoteRequest;

	/** Detail: the demand and its pictures; a worker quotes; the owner lists the quotes and opens one. */
	@Test
	public void detailShowsTheDemandAWorkerQuotesAndTheOwnerOpensTheQuote() {
		String owner = loggedInUser();
		// Two uploaded URLs joined by a comma become the demand's two pictures, which is why the
		// pager at 55 and the indicator row at 71 both count 2.
		publish(owner, "维修", 1, "洗衣机漏水", 23, 2301, upload() + "," + upload());
		// A second, new user logs in, so the demand is browsed by someone other than its
		// publisher, and the quote entry is expected visible for this viewer.
		loggedInUser();
		ListView home = (ListView) tab(0).getView().findViewById(R.id.order_layout_listview);
		// The home list fills asynchronously, so the row can only be searched once at least one
		// item has arrived.
		waitFor(() -> items(home).size() > 0);
		row(home, R.id.border_item_title, "洗衣机漏水").performClick();
		// waitForStart returns the intent the row click started, and open builds the detail
		// activity from it as the system would.
		CUTaskDetailActivity detail = open(CUTaskDetailActivity.class, waitForStart(CUTaskDetailActivity.class));
		View page = detail.findViewById(R.id.detali_viewpager);
		assertEquals("洗衣机漏水", text(page, R.id.order_title));
		assertEquals("洗衣机漏水的详情", text(page, R.id.order_memo));
		assertEquals("维修", text(page, R.id.order_task));
		assertEquals("空调", text(page, R.id.order_cels));
		assertEquals("张三", text(page, R.id.order_user));
		assertTrue(text(page, R.id.order_adds).contains("成都"));
		assertEquals(2, ((ViewPager) page.findViewById(R.id.img_layout)).getAdapter().getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.quote_layout).getVisibility());

		page.findViewById(R.id.quote_btn).performClick();
		// started returns the startActivityForResult request made by the detail screen; its intent
		// opens the quote screen here and identifies the result handed back at 69.
		IntentForResult request = started(detail);
		CUQuoteActivity quote = open(CUQuoteActivity.class, request.intent);
		// A non-numeric price is refused with a toast before any request is sent, so the toast can
		// be read at once without waiting.
		type(quote, R.id.quote_price, "一百");
		quote.findViewById(R.id.quote_submit).performClick();
		assertEquals("请填写正确的价格", toastText());
		type(quote, R.id.quote_price, "150");
		type(quote, R.id.quote_memo, "明天上午上门");
		quote.findViewById(R.id.quote_submit).performClick();
		waitFor(quote::isFinishing);
		assertEquals("报价已成功,用户采纳后将会与您联系!", toastText());
		// The quote screen's result goes back to the detail screen under the same request intent,
		// and only after that does detail hide its quote entry, which the next line waits for.
		answer(detail, request.intent, quote);
		waitFor(() -> page.findViewById(R.id.quote_layout).getVisibility() == View.GONE);
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.img_point)).getChildCount());

		// Switching back to the owner makes openDetail pick the owner's newest demand.
		logIn(owner, "123456");
		CUQuoteViewActivity view = openQuote(openDetail());
		// The typed "150" is shown as "150.0", so the price round-trips as a floating-point number
		// rather than as the typed text.
		assertEquals("150.0", text(view, R.id.quote_price));
		assertEquals("明天上午上门", text(view, R.id.quote_memo));
		// The select button shows before a worker is chosen, unlike at 92 after the choice.
		assertEquals(View.VISIBLE, view.findViewById(R.id.quote_selectcurr).getVisibility());
	}

	/** The owner chooses the worker: the demand is in service, the owner sees its code and calls the worker. */
	@Test
	public void ownerChoosesTheWorkerSeesTheCodeAndCallsHim() {
		String owner = loggedInUser();
		CUTaskInfo d = publish(owner, "安装", 1, "装油烟机", 23, 2301, upload());
		// The worker's returned string is both the login and the number expected in the tel: URI
		// at 99.
		String worker = loggedInUser();
		quote(d.getId(), "200");
		logIn(owner, "123456");
		CUTaskDetailActivity detail = openDetail();
		CUQuoteViewActivity view = openQuote(detail);
		view.findViewById(R.id.quote_selectcurr).performClick();
		waitForToast("您已成功选择接单的师傅,请与师傅线下联系沟通!");
		assertEquals(View.GONE, view.findViewById(R.id.quote_selectcurr).getVisibility());
		// mine() re-reads the owner's demands after the choice, and the chosen demand is expected
		// in state 2.
		CUTaskInfo now = mine().get(0);
		assertEquals(2, now.getState());

		view.findViewById(R.id.quote_call).performClick();
		// The call is a plain start rather than a request for a result, so it is taken with
		// nextStarted instead of started.
		Intent call = nextStarted();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals(Uri.parse("tel:" + worker), call.getData());

		view.onBackPressed();
		// quoteRequest was filled by openQuote at 89, and answering it makes the detail screen
		// reload and reveal the code layout.
		answer(detail, quoteRequest.intent, view);
		View page = detail.findViewById(R.id.detali_viewpager);
		waitFor(() -> page.findViewById(R.id.order_code_layout).getVisibility() == View.VISIBLE);
		assertEquals(now.getReg_yzm(), text(page, R.id.order_code));
		// The code shown on the detail must equal the refreshed demand's reg_yzm, which the test
		// also expects to be six characters long.
		assertEquals(6, now.getReg_yzm().length());
		ListView quotes = (ListView) page.findViewById(R.id.invite_right_listview);
		// Pulling the quotes list must start a refresh, and pulled confirms that its header
		// returns to rest afterwards.
		pull(quotes);
		waitFor(() -> pulled(quotes));
	}

	/** 订单 tab: my demands (mine only) and the orders I took. */
	@Test
	public void ordersTabListsMyDemandsAndMyOrders() {
		String a = loggedInUser();
		CUTaskInfo theirs = publish(a, "安装", 1, "装热水器", 23, 2301, upload());
		String b = loggedInUser();
		// b publishes its own demand and then quotes on a's, so b's tab must show exactly one
		// demand of its own and one taken order.
		publish(b, "采购", 1, "买一台冰箱", 23, 2301, upload());
		quote(theirs.getId(), "99");
		Fragment orders = tab(1);
		// Only b's own demand is expected among "my demands", although a's demand also exists.
		waitFor(() -> items(list(orders, R.id.invite_left_listview)).size() == 1);
		assertEquals("买一台冰箱", ((CUTaskInfo) items(list(orders, R.id.invite_left_listview)).get(0)).getTitle());

		orders.getView().findViewById(R.id.btn_myorder).performClick();
		ListView mine = list(orders, R.id.invite_mid_listview);
		waitFor(() -> items(mine).size() == 1);
		View row = row(mine, R.id.border_item_title, "装热水器");
		assertEquals("￥99", text(row, R.id.order_price));
		assertEquals("待处理", text(row, R.id.status));
		// Leaving and re-entering the tab must still show exactly one order, with no duplicates
		// from the second load.
		tab(0);
		Fragment again = tab(1);
		waitFor(() -> items(list(again, R.id.invite_mid_listview)).size() == 1);

		// The shared main field is cleared before a fresh user logs in; tab(1) below then yields
		// the orders tab that is checked for a user who has neither demands nor orders.
		main = null;
		loggedInUser();
		Fragment none = tab(1);
		none.getView().findViewById(R.id.btn_myorder).performClick();
		// An empty order result is reported with a toast, and the demand list stays empty as well.
		waitForToast("没有找到您的订单");
		assertTrue(items(list(none, R.id.invite_left_listview)).isEmpty());
	}

	/** The worker changes the price, then finishes with pictures and the owner's code; a wrong code is refused. */
	@Test
	public void workerChangesThePriceAndFinishesWithTheOwnersCode() {
		String owner = loggedInUser();
		CUTaskInfo d = publish(owner, "维修", 1, "修燃气灶", 23, 2301, upload());
		String worker = loggedInUser();
		quote(d.getId(), "100");
		logIn(owner, "123456");
		choose(d.getId());
		// The code is read as the owner right after the choice, because the worker's finish submit
		// needs it at 180.
		String code = mine().get(0).getReg_yzm();
		logIn(worker, "123456");
		Fragment orders = tab(1);
		orders.getView().findViewById(R.id.btn_myorder).performClick();
		ListView list = list(orders, R.id.invite_mid_listview);
		waitFor(() -> items(list).size() == 1);

		row(list, R.id.border_item_title, "修燃气灶").findViewById(R.id.bjnumber).performClick();
		// Tapping the price entry on an order row asks the main screen to start a screen for a
		// result; its intent carries vt set to 1, and that screen opens prefilled with the current
		// price "100".
		IntentForResult request = started(main);
		assertEquals(1, request.intent.getIntExtra("vt", 0));
		CUQuoteActivity price = open(CUQuoteActivity.class, request.intent);
		assertEquals("100", text(price, R.id.quote_price));
		type(price, R.id.quote_price, "120");
		type(price, R.id.quote_memo, "多换一个阀门");
		price.findViewById(R.id.quote_submit).performClick();
		waitFor(price::isFinishing);
		assertEquals("修改已成功!请刷新查看", toastText());
		answer(main, request.intent, price);
		// Answering the request makes the list reload; the wait ends once its single row shows the
		// new offer "120".
		waitFor(() -> items(list).size() == 1 && "120".equals(((CUOrderInfo) items(list).get(0)).getOffer()));

		row(list, R.id.border_item_title, "修燃气灶").findViewById(R.id.areastr).performClick();
		request = started(main);
		CUSubCodeImgActivity finish = open(CUSubCodeImgActivity.class, request.intent);
		// A picture is added first, so that the next click stops at the missing-code check.
		addPicture(finish, finish.getWindow().getDecorView(), R.id.up_file_layout, R.id.up_img_gridview);
		finish.findViewById(R.id.input_save_btn).performClick();
		assertEquals("校验码没有填写!", toastText());
		// The wrong code is chosen to always differ from the real one: if the real code were
		// 123456 it types 654321, otherwise 123456.
		type(finish, R.id.input_code, code.equals("123456") ? "654321" : "123456");
		finish.findViewById(R.id.input_save_btn).performClick();
		// The code is checked by the server, so this toast arrives asynchronously, unlike the
		// empty-code toast at 176.
		waitForToast("校验码不正确,请向发布人索取");
		type(finish, R.id.input_code, code);
		finish.findViewById(R.id.input_save_btn).performClick();
		waitFor(finish::isFinishing);
		assertEquals("提交成功!订单已完成", toastText());
		answer(main, request.intent, finish);
		// After a finish is accepted, the worker's order reloads in state 4 and is labelled 待支付,
		// while the owner's demand is expected in state 3.
		waitFor(() -> items(list).size() == 1 && ((CUOrderInfo) items(list).get(0)).getState() == 4);
		assertEquals("待支付", text(row(list, R.id.border_item_title, "修燃气灶"), R.id.status));
		logIn(owner, "123456");
		assertEquals(3, mine().get(0).getState());
	}

	/** Order detail from my orders: the order, its pictures, and its price and finish entries. */
	@Test
	public void orderDetailShowsTheOrderAndOpensPriceAndFinish() {
		String owner = loggedInUser();
		CUTaskInfo d = publish(owner, "安装", 1, "装空调", 23, 2301, upload() + "," + upload());
		String worker = loggedInUser();
		quote(d.getId(), "300");
		logIn(owner, "123456");
		choose(d.getId());
		logIn(worker, "123456");
		Fragment orders = tab(1);
		orders.getView().findViewById(R.id.btn_myorder).performClick();
		ListView list = list(orders, R.id.invite_mid_listview);
		waitFor(() -> items(list).size() == 1);
		// Tapping the row body, not its price or finish entries, opens the order detail.
		row(list, R.id.border_item_title, "装空调").findViewById(R.id.order_infoBox).performClick();
		CUOrderDetailActivity detail = open(CUOrderDetailActivity.class, waitForStart(CUOrderDetailActivity.class));
		View v = detail.getWindow().getDecorView();
		assertEquals("接单详情", text(v, R.id.top_layout_title));
		assertEquals("装空调", text(v, R.id.order_title));
		assertEquals("￥300", text(v, R.id.order_price));
		assertEquals("装空调的详情", text(v, R.id.order_memo));
		assertEquals("人民中路一段", text(v, R.id.order_adds));
		assertEquals(2, ((ViewPager) v.findViewById(R.id.img_layout)).getAdapter().getCount());
		assertEquals(View.VISIBLE, v.findViewById(R.id.order_layout).getVisibility());

		v.findViewById(R.id.btn_updatePrice).performClick();
		IntentForResult price = started(detail);
		assertEquals(CUQuoteActivity.class.getName(), price.intent.getComponent().getClassName());
		// The price screen receives the current price as a string extra, "300" here.
		assertEquals("300", price.intent.getStringExtra("price"));
		v.findViewById(R.id.btn_setOver).performClick();
		IntentForResult finish = started(detail);
		assertEquals(CUSubCodeImgActivity.class.getName(), finish.intent.getComponent().getClassName());
		// The finish request must carry the same order as the list row, matched by order id.
		assertEquals(((CUOrderInfo) items(list).get(0)).getOrder_id(),
				((CUOrderInfo) finish.intent.getSerializableExtra("orderInfo")).getOrder_id());
	}

	/** 订单's demands: pages at the end, kept for taps; a failed or offline load is tried again; a late reply stays in its tab. */
	@Test
	public void myDemandsPageAndAFailedLoadIsTriedAgain() throws Exception {
		String owner = loggedInUser();
		String pic = upload();
		CUTaskInfo last = null;
		// Eleven demands against a first page of ten mean that only the end-of-list scroll brings
		// in the last one, "需求10", which is also the one chosen at 239.
		for (int i = 0; i < 11; i++) {
			last = publish(owner, "安装", 1, "需求" + i, 23, 2301, pic);
		}
		loggedInUser();
		quote(last.getId(), "80");
		logIn(owner, "123456");
		choose(last.getId());
		Fragment orders = tab(1);
		ListView left = list(orders, R.id.invite_left_listview);
		waitFor(() -> items(left).size() == 10);
		// network returns the previous network state so it can be restored at 246; while offline,
		// the end scroll shows open_net and loads nothing.
		NetworkInfo net = network(null);
		scrollToEnd(left);
		assertEquals(app.getString(R.string.open_net), toastText());
		network(net);
		// A failed page and a failed refresh must leave the list able to load its next page once
		// the server is back.
		failedPageAndRefresh(left);
		waitFor(() -> items(left).size() == 11);

		row(left, R.id.border_item_title, "需求10").findViewById(R.id.bjnumber).performClick();
		IntentForResult pay = started(main);
		assertEquals(CUPayInfoActivity.class.getName(), pay.intent.getComponent().getClassName());
		// A paid result makes the list reload from its first page, so it drops back to 10 rows.
		shadowOf(main).receiveResult(pay.intent, Activity.RESULT_OK, null);
		waitFor(() -> items(left).size() == 10);

		pull(left);
		// The demands reply is left waiting in the main queue; the tab then switches to my orders
		// while offline, so when that late reply is handled it must not land in the orders list,
		// which stays empty.
		waitForReply(CUOrder.class);
		network(null);
		orders.getView().findViewById(R.id.btn_myorder).performClick();
		waitFor(() -> pulled(left));
		assertTrue(items(list(orders, R.id.invite_mid_listview)).isEmpty());
		network(net);
		orders.getView().findViewById(R.id.btn_myneed).performClick();
		waitFor(() -> items(left).size() == 10);
		// After many loads and reloads, the demand list must still carry exactly one footer view.
		assertEquals(1, left.getFooterViewsCount());
	}

	/** The quote list pages at its end and keeps every page for taps; a failed load is tried again; one footer. */
	@Test
	public void quoteListPagesAndAFailedLoadIsTriedAgain() {
		String owner = loggedInUser();
		CUTaskInfo d = publish(owner, "安装", 1, "装吊灯", 23, 2301, upload());
		// Each of the eleven new users quotes once, with prices from 100 to 110, so the quote list
		// needs a second page.
		for (int i = 0; i < 11; i++) {
			loggedInUser();
			quote(d.getId(), "" + (100 + i));
		}
		logIn(owner, "123456");
		CUTaskDetailActivity detail = openDetail();
		detail.findViewById(R.id.title_two_right).performClick();
		ListView quotes = (ListView) detail.findViewById(R.id.detali_viewpager).findViewById(R.id.invite_right_listview);
		waitFor(() -> items(quotes).size() == 10);
		failedPageAndRefresh(quotes);
		waitFor(() -> items(quotes).size() == 11);
		CUQuoteInfo first = (CUQuoteInfo) items(quotes).get(0);
		row(quotes, R.id.quote_name, first.getNickname()).findViewById(R.id.itembox).performClick();
		// The quote screen receives the tapped quote under the extra key "CUOrderInfo", matched to
		// the row by order id.
		assertEquals(first.getOrder_id(), ((CUQuoteInfo) started(detail).intent.getSerializableExtra("CUOrderInfo")).getOrder_id());

		// Switching to the left tab and back reloads the quotes from their first page, which again
		// shows 10 rows.
		detail.findViewById(R.id.title_two_left).performClick();
		detail.findViewById(R.id.title_two_right).performClick();
		waitFor(() -> items(quotes).size() == 10);
		assertEquals(1, quotes.getFooterViewsCount());
	}

	/** The finish screen closes without its order; pictures deleted after a refused submit are not sent. */
	@Test
	public void finishSendsNoDeletedPictureAndClosesWithoutItsOrder() throws Exception {
		// Without an orderInfo extra, the finish screen closes itself as soon as it is opened.
		assertTrue(open(CUSubCodeImgActivity.class).isFinishing());
		String owner = loggedInUser();
		CUTaskInfo d = publish(owner, "维修", 1, "修水龙头", 23, 2301, upload());
		String worker = loggedInUser();
		quote(d.getId(), "50");
		logIn(owner, "123456");
		String order = choose(d.getId());
		String code = mine().get(0).getReg_yzm();
		logIn(worker, "123456");
		// The worker's first order is fetched directly from the backend, page 1 of 10 in state -1,
		// and passed as the extra that the list row would pass.
		CUOrderInfo o = JsonData.getOrderInfos(app, call("my_app_orders", "now_page", "1", "page_num", "10", "state", "-1").getData()).get(0);
		CUSubCodeImgActivity finish = open(CUSubCodeImgActivity.class, new Intent(app, CUSubCodeImgActivity.class).putExtra("orderInfo", o));
		View v = finish.getWindow().getDecorView();
		addPicture(finish, v, R.id.up_file_layout, R.id.up_img_gridview);
		finish.findViewById(R.id.input_save_btn).performClick();
		assertEquals("校验码没有填写!", toastText());
		// Tapping the only picture and picking the second dialog entry removes it, after the
		// submit was refused for a missing code.
		tapItem((GridView) v.findViewById(R.id.up_img_gridview), 0);
		pick(1);
		type(finish, R.id.input_code, code);
		finish.findViewById(R.id.input_save_btn).performClick();
		waitFor(finish::isFinishing);
		// The private static quotes map of stubs.Demands is read by reflection, keyed by order id;
		// the images value stored for the order is expected empty because the only picture was
		// removed.
		Field quotes = Class.forName("stubs.Demands").getDeclaredField("quotes");
		quotes.setAccessible(true);
		assertEquals("", ((Map<?, ?>) ((Map<?, ?>) quotes.get(null)).get(order)).get("images"));
	}

	/** With the server out of reach, a further page and a pull to refresh fail; then the list's end loads its next page. */
	private void failedPageAndRefresh(ListView list) {
		// serverDown returns the current server, which is restored at 329; until then both the end
		// scroll and the pull fail with net_error.
		String server = serverDown();
		scrollToEnd(list);
		waitForToast(app.getString(R.string.net_error));
		pull(list);
		waitFor(() -> pulled(list));
		MyApplication.server = server;
		// This scroll only starts the next page load, so callers wait for the new count
		// themselves.
		scrollToEnd(list);
	}

	/** Waits, without running the main looper, until a reply of a request thread of the screen waits in its queue. */
	private static void waitForReply(Class<?> screen) throws Exception {
		// Pending messages are reached through the private head field of MessageQueue and the next
		// link of Message, so the queue is inspected without letting the main looper dispatch
		// anything.
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		for (int i = 0; i < 1000; i++) {
			for (Object m = head.get(Looper.getMainLooper().getQueue()); m != null; m = next.get(m)) {
				Handler h = ((Message) m).getTarget();
				// A handler whose class name begins with the screen's name plus "$" is an inner or
				// anonymous class of that screen, taken here as the reply's receiver.
				if (h != null && h.getClass().getName().startsWith(screen.getName() + "$")) {
					return;
				}
			}
			// The check polls 1000 times, 10 ms apart, so about ten seconds at most; if nothing
			// arrives it returns without failing.
			Thread.sleep(10);
		}
	}

	/** Pulls the list down from its top and lets go: it refreshes. */
	private static void pull(ListView list) {
		pullToRefresh(list);
		// Right after the list is released, the header must already read "正在刷新...", which shows
		// that the refresh has started.
		assertEquals("正在刷新...", text(list, R.id.head_tipsTextView));
	}

	/** The list's pull header is back at rest. */
	private boolean pulled(ListView list) {
		// The header is at rest once it shows the pull_refresh string again.
		return app.getString(R.string.pull_refresh).equals(text(list, R.id.head_tipsTextView));
	}

	private static ListView list(Fragment f, int id) {
		return (ListView) f.getView().findViewById(id);
	}

	/** The logged-in owner's newest demand, opened as its list row opens it. */
	private CUTaskDetailActivity openDetail() {
		// The demand is passed under the "CUTaskInfo" key.
		Intent intent = new Intent(app, CUTaskDetailActivity.class).putExtra("CUTaskInfo", mine().get(0));
		return open(CUTaskDetailActivity.class, intent);
	}

	/** The detail's 报价者 tab, then its first quote. */
	private CUQuoteViewActivity openQuote(CUTaskDetailActivity detail) {
		detail.findViewById(R.id.title_two_right).performClick();
		ListView quotes = (ListView) detail.findViewById(R.id.detali_viewpager).findViewById(R.id.invite_right_listview);
		// Exactly one quote is expected, so this helper only fits demands that a single worker has
		// quoted on.
		waitFor(() -> items(quotes).size() == 1);
		CUQuoteInfo q = (CUQuoteInfo) items(quotes).get(0);
		row(quotes, R.id.quote_name, q.getNickname()).findViewById(R.id.itembox).performClick();
		// The request is kept in quoteRequest, so a test can later send the quote view's result
		// back to this detail screen.
		quoteRequest = started(detail);
		return open(CUQuoteViewActivity.class, quoteRequest.intent);
	}
}
