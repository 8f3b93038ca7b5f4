/*
 * Covers the worker features: the worker profile form, the recommended worker and company lists, a
 * worker's profile with ratings, and rating a finished demand. Most setup goes through backend
 * calls such as worder_apply, corporation and order_assess. These act for whoever is logged in, so
 * tests switch users with logIn and password "123456" before each call. finishedDemand runs a
 * whole order: publish, quote, choose, then completion with the demand's code. The tests then
 * compare screen texts with each other and with backend records.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenlazo.AppTestBase;
import com.fenlazo.unit.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Workers: applying and updating the worker profile, the recommended workers of a demand, a worker's profile, rating. */
public class WorkerMasterTest extends AppTestBase {

	/** A demand of owner finished by worker, as the app's screens drive it; the owner is logged in after. */
	private int finishedDemand(String owner, String worker) throws Exception {
		logIn(owner, "123456");
		int did = publish(owner, "安装", 1, "修空调", 23, 2301, "x.jpg").getId();
		logIn(worker, "123456");
		quote(did, "100");
		logIn(owner, "123456");
		String order = choose(did);
		// The completion code is read from demand_details as reg_yzm while the owner is logged in.
		// The worker then passes it to success_order.
		String code = new JSONObject(call("demand_details", "id", did + "").getData()).getString("reg_yzm");
		logIn(worker, "123456");
		call("success_order", "order_id", order, "yzm", code, "images", "");
		// The owner logs in again so that callers continue in the owner's session.
		logIn(owner, "123456");
		return did;
	}

	/** Ticks the items of the multiple-choice dialog on top and confirms. */
	private static void tick(int... positions) {
		// Assumes the dialog on top is the multiple-choice one. Each tapItem toggles an item, so
		// ticking a ticked position unticks it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_multichoice_listview);
		for (int p : positions) {
			tapItem(list, p);
		}
		dialog.findViewById(R.id.dialog_multichoice_ok).performClick();
	}

	/** The texts of a table of chosen items, comma-separated. */
	private static String cells(TableLayout table) {
		StringBuilder b = new StringBuilder();
		for (int r = 0; r < table.getChildCount(); r++) {
			TableRow row = (TableRow) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				// A comma is put before each cell except while the builder is still empty, so two
				// one-cell rows "a" and "b" give "a,b".
				b.append(b.length() == 0 ? "" : ",").append(((TextView) row.getChildAt(c)).getText());
			}
		}
		return b.toString();
	}

	@Test
	public void appliesToBeAWorkerAndUpdatesTheProfile() throws Exception {
		loggedInUser();
		tab(3);
		// The price reading "0.0" shows the tab's statistics have loaded for the new user.
		waitFor(() -> "0.0".equals(text(main, R.id.price)));
		assertEquals("去完善", text(main, R.id.input_master));
		main.findViewById(R.id.input_master_layout).performClick();
		CUMasterData apply = open(CUMasterData.class, waitForStart(CUMasterData.class));
		apply.findViewById(R.id.btn_submit).performClick();
		// Submission is refused first without tasks, then without classes, and only then is the
		// memo used.
		assertEquals("没有选择需求", toastText());
		apply.findViewById(R.id.layout_task).performClick();
		tick(0, 1);
		assertEquals("安装,维修", cells((TableLayout) apply.findViewById(R.id.tablelayout_task)));
		apply.findViewById(R.id.btn_submit).performClick();
		assertEquals("没有选择分类", toastText());
		apply.findViewById(R.id.layout_class).performClick();
		tick(0, 4);
		assertEquals("空调,热水器", cells((TableLayout) apply.findViewById(R.id.tablelayout_class)));
		type(apply, R.id.input_memo, "十年经验");
		apply.findViewById(R.id.btn_submit).performClick();
		waitForToast("保存成功!");
		assertTrue(apply.isFinishing());

		// the tab's refresh logs in again: now a worker, whose profile loads into the form to be updated
		main.findViewById(R.id.top_layout_back).performClick();
		waitFor(() -> "去修改".equals(text(main, R.id.input_master)));
		main.findViewById(R.id.input_master_layout).performClick();
		CUMasterData update = open(CUMasterData.class, waitForStart(CUMasterData.class));
		waitFor(() -> "十年经验".equals(text(update, R.id.input_memo)));
		assertEquals("安装,维修", cells((TableLayout) update.findViewById(R.id.tablelayout_task)));
		assertEquals("空调,热水器", cells((TableLayout) update.findViewById(R.id.tablelayout_class)));
		update.findViewById(R.id.layout_task).performClick();
		// Toggling positions 1 and 2 unticks the second task and ticks the third, so tasks 0 and 2
		// remain, giving "安装,采购".
		tick(1, 2);
		type(update, R.id.input_memo, "只做安装和采购");
		// Clearing toasts stops waitForToast from matching the earlier "保存成功!".
		ShadowToast.reset();
		update.findViewById(R.id.btn_submit).performClick();
		waitForToast("保存成功!");
		JSONObject w = new JSONObject(call("worder_info", "wid", MyApplication.uid + "").getData());
		assertEquals("安装,采购", w.getString("service"));
		// The classes ticked at positions 0 and 4 are stored as "1,5".
		assertEquals("1,5", w.getString("service_fw"));
		assertEquals("只做安装和采购", w.getString("worder_remarks"));
	}

	/** Waits for the list to show rows; answers them. */
	private static List<View> shownRows(ListView list) {
		waitFor(() -> !items(list).isEmpty());
		return rows(list);
	}

	/** The ratings page of a worker's profile: waits for its rows and answers the first one. */
	private static View firstRating(CUMasterDetailActivity detail) {
		// title_two_right switches the profile to its ratings list.
		detail.findViewById(R.id.title_two_right).performClick();
		return shownRows((ListView) detail.findViewById(R.id.invite_right_listview)).get(0);
	}

	@Test
	public void recommendsFittingWorkersAndShowsAWorkersProfileWithRatings() throws Exception {
		String owner = newUser();
		String worker = newUser();
		String other = newUser();
		logIn(worker, "123456");
		// The worker covers install and repair with classes "3,7". The other user covers only
		// repair with class "7", so that user is left out of the install demand in class 7
		// published below.
		call("worder_apply", "service", "安装,维修", "fix_service", "3,7", "remarks", "十年经验");
		logIn(other, "123456");
		call("worder_apply", "service", "维修", "fix_service", "7", "remarks", "只修不装");
		int done = finishedDemand(owner, worker);
		// The owner rates the finished demand with score "2". The worker's row and profile then
		// show 1 accepted order and "67%".
		call("order_assess", "did", done + "", "score", "2", "content", "还行");
		int did = publish(owner, "安装", 7, "装水管", 23, 2301, "x.jpg").getId();

		// as the demand's detail opens it for 推荐师傅: the worker who fits, not the one who only repairs
		Intent recommend = new Intent(app, CUMasterListActivity.class).putExtra("id", did).putExtra("vt", 1);
		CUMasterListActivity list = open(CUMasterListActivity.class, recommend);
		assertEquals("推荐师傅", text(list, R.id.top_layout_title));
		View row = null;
		for (View r : shownRows((ListView) list.findViewById(R.id.data_listview))) {
			assertTrue(!text(r, R.id.master_name).equals(other));
			// Keeps the row whose name is the worker's, checking on every row that the repair-only
			// user is absent.
			row = text(r, R.id.master_name).equals(worker) ? r : row;
		}
		assertEquals("67%", text(row, R.id.master_comment));
		assertEquals("1", text(row, R.id.master_acceptnum));
		row.performClick();
		Intent opened = waitForStart(CUMasterDetailActivity.class);
		CUMasterDetailActivity detail = open(CUMasterDetailActivity.class, opened);
		View page = detail.getWindow().getDecorView();
		waitFor(() -> "十年经验".equals(text(page, R.id.muser_memo)));
		assertEquals(worker, text(page, R.id.muser_name));
		assertEquals("1", text(page, R.id.muser_acceptnum));
		assertEquals("67%", text(page, R.id.muser_comment));
		// Class ids 3 and 7 show by their names.
		assertEquals("燃气灶,水电管道", text(page, R.id.muser_class));
		View rating = firstRating(detail);
		assertEquals("还行", text(rating, R.id.comment_detail));
		assertEquals("中评", text(rating, R.id.comment_Score));
		assertEquals("项目：修空调", text(rating, R.id.comment_task));
		// offline, a pull of the ratings ends
		ListView ratings = (ListView) detail.findViewById(R.id.invite_right_listview);
		NetworkInfo net = network(null);
		// Pulling offline ends the refresh, and the header text returns to pull_refresh.
		pullToRefresh(ratings);
		assertEquals(app.getString(R.string.pull_refresh), text(ratings, R.id.head_tipsTextView));
		network(net);

		// 推荐企业: the verified companies that fit, shown by their company names
		String company = newUser();
		logIn(company, "123456");
		int companyUid = MyApplication.uid;
		call("worder_apply", "service", "安装", "fix_service", "7", "remarks", "");
		call("corporation", "company_name", "好管道工程有限公司", "corporation", "李四", "license_num", "510107000654321",
				"license", "x.jpg", "rid", "");
		// Reviewing the company verifies it, so the "vt" 2 list shows it by company name and
		// leaves out the plain worker.
		stubs.Accounts.review(companyUid, true, true, null);
		logIn(owner, "123456");
		CUMasterListActivity companies = open(CUMasterListActivity.class, new Intent(recommend).putExtra("vt", 2));
		assertEquals("推荐企业", text(companies, R.id.top_layout_title));
		List<String> names = new ArrayList<>();
		for (View r : shownRows((ListView) companies.findViewById(R.id.data_listview))) {
			names.add(text(r, R.id.master_name));
		}
		assertTrue(names.toString(), names.contains("好管道工程有限公司") && !names.contains(worker));
	}

	@Test
	public void theWorkerListLoadsItsNextPageAtItsEnd() throws Exception {
		String owner = newUser();
		String last = null;
		// Eleven fitting workers are one more than a first page of ten; the last one is remembered
		// so its service can be changed.
		for (int i = 0; i < 11; i++) {
			logIn(last = newUser(), "123456");
			call("worder_apply", "service", "安装", "fix_service", "8", "remarks", "");
		}
		logIn(owner, "123456");
		int did = publish(owner, "安装", 8, "装门锁", 23, 2301, "x.jpg").getId();
		CUMasterListActivity list = open(CUMasterListActivity.class,
				new Intent(app, CUMasterListActivity.class).putExtra("id", did).putExtra("vt", 1));
		ListView rows = (ListView) list.findViewById(R.id.data_listview);
		waitFor(() -> items(rows).size() == 10);
		// offline, a scroll to the end ends and leaves the next page to the next scroll
		NetworkInfo net = network(null);
		scrollToEnd(rows);
		network(net);
		// a worker who no longer fits leaves no next page: its failure ends, and a later scroll asks again
		logIn(last, "123456");
		call("worder_update", "service", "维修", "fix_service", "8", "remarks", "");
		scrollToEnd(rows);
		waitForToast("没有找到更多数据了");
		assertEquals(View.GONE, list.findViewById(R.id.listview_foot_progress).getVisibility());
		call("worder_update", "service", "安装", "fix_service", "8", "remarks", "");
		scrollToEnd(rows);
		waitFor(() -> items(rows).size() == 11);
	}

	@Test
	public void ratesTheWorkerOfAFinishedDemandAndTheRatingShowsOnTheProfile() throws Exception {
		String owner = newUser();
		String worker = newUser();
		logIn(worker, "123456");
		int wid = MyApplication.uid;
		call("worder_apply", "service", "安装", "fix_service", "1", "remarks", "");
		int did = finishedDemand(owner, worker);

		// as 我的需求 opens it for 立即评价
		Intent rate = new Intent(app, CUCommentActivity.class).putExtra("id", did);
		CUCommentActivity comment = open(CUCommentActivity.class, rate);
		waitFor(() -> worker.equals(text(comment, R.id.user_Name)));
		assertEquals("请对 " + worker + " 的服务进行评价", ((EditText) comment.findViewById(R.id.input_memo)).getHint().toString());
		comment.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择是否好评!", toastText());
		// Bad then good are tapped; the later choice is the one saved, as the profile's "好评" and
		// "100%" show.
		comment.findViewById(R.id.comment_bad).performClick();
		comment.findViewById(R.id.comment_good).performClick();
		type(comment, R.id.input_memo, "准时,干净");
		comment.findViewById(R.id.btn_submit).performClick();
		waitForToast("评价成功! 谢谢您的参与");
		assertTrue(comment.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());

		// a second rating of the same demand is refused
		CUCommentActivity again = open(CUCommentActivity.class, rate);
		waitFor(() -> worker.equals(text(again, R.id.user_Name)));
		again.findViewById(R.id.comment_general).performClick();
		again.findViewById(R.id.btn_submit).performClick();
		waitForToast("您已经评价过了");
		assertTrue(!again.isFinishing());

		CUMasterDetailActivity detail = open(CUMasterDetailActivity.class, new Intent(app, CUMasterDetailActivity.class).putExtra("id", wid));
		View page = detail.getWindow().getDecorView();
		waitFor(() -> worker.equals(text(page, R.id.muser_name)));
		assertEquals("100%", text(page, R.id.muser_comment));
		View rating = firstRating(detail);
		assertEquals("准时,干净", text(rating, R.id.comment_detail));
		assertEquals("好评", text(rating, R.id.comment_Score));
		assertEquals(owner, text(rating, R.id.comment_name));
	}
}
