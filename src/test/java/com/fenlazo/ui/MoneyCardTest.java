/*
 * Exercises the bank-card list and add screens and the payout account screen with Robolectric. The
 * screens run against the stub backend reached through the MoneyBase helpers. Each test starts
 * with user(), which logs in a fresh user. It then either taps views on opened screens or sets up
 * state directly with call(...). In the card test the add screen refuses until verified(...) has
 * run, so the order of steps there matters.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.fenlazo.unit.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Bank cards (add after the real-name verification, list, default, delete) and the payout account. */
public class MoneyCardTest extends MoneyBase {

	@Test
	public void cardsAreAddedAfterVerificationThenMadeDefaultAndDeleted() throws Exception {
		user();
		CUAmountBankList list = open(CUAmountBankList.class);
		ListView rowsView = (ListView) list.findViewById(R.id.data_listview);
		click(list, R.id.btn_add);
		// The intent the list started for its add button is kept for two uses: opening the add
		// screen twice, and handing the answer back to the list through receiveResult.
		Intent addIntent = started(list).intent;

		// not verified yet: the screen sends the user to the verification
		CUAmountBankAdd add = open(CUAmountBankAdd.class, addIntent);
		// An unverified user gets a dialog, and its OK button leads to CUAuthenticationActivity,
		// as the next started activity's class name shows.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		tapDialog(R.id.dialog_ok);
		assertEquals(CUAuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());

		verified("赵六");
		// Reopened after verification, the add screen fills the account holder with the verified
		// name. An empty card number is refused with a toast before anything is sent.
		add = open(CUAmountBankAdd.class, addIntent);
		assertEquals("赵六", text(add, R.id.bank_account));
		click(add, R.id.btn_add);
		waitForToast("卡号不能为空");
		type(add, R.id.bank_nubmer, "6222000077778888");
		click(add, R.id.btn_add);
		waitFor(add::isFinishing);
		assertEquals("添加成功", toastText());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// A second card is added through the backend rather than the screen, so the list has two
		// rows to reorder and delete.
		call("add_bank", "bank_name", "赵六", "number", "s6222000099990000");
		// Answering RESULT_OK to the list's add request makes it reload; the two rows are awaited
		// only after this.
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitFor(() -> items(rowsView).size() == 2);
		// Numbers are masked to their last four digits, so 6222000077778888 shows as "**** ****
		// **** 8888". The first card added is the default.
		assertEquals("**** **** **** 8888", text(rows(rowsView).get(0), R.id.bank_id));
		assertEquals("默认储蓄卡", text(rows(rowsView).get(0), R.id.bank_type));
		assertEquals("储蓄卡", text(rows(rowsView).get(1), R.id.bank_type));

		// Tapping a row opens a choice list: pick(0) makes the card the default, and pick(1)
		// further down deletes it.
		rows(rowsView).get(1).performClick();
		pick(0);
		// Rows keep their order after the reload, so only the label moves: the second row becomes
		// the default and the first drops to a plain card.
		waitFor(() -> items(rowsView).size() == 2 && text(rows(rowsView).get(1), R.id.bank_type).equals("默认储蓄卡"));
		assertEquals("操作成功!", toastText());
		assertEquals("储蓄卡", text(rows(rowsView).get(0), R.id.bank_type));

		// Deleting the first row removes the 8888 card, leaving the one ending 0000.
		rows(rowsView).get(0).performClick();
		pick(1);
		waitFor(() -> items(rowsView).size() == 1);
		assertEquals("**** **** **** 0000", text(rows(rowsView).get(0), R.id.bank_id));
	}

	@Test
	public void cardListReloadsFromItsFirstPageAndGetsOverAFailedPage() throws Exception {
		user();
		verified("钱七");
		// Twelve cards whose numbers end 0010 through 0021 are more than the first page of ten, so
		// the list needs a second page.
		for (int i = 10; i < 22; i++) {
			call("add_bank", "bank_name", "钱七", "number", "s62220000100000" + i);
		}
		CUAmountBankList list = open(CUAmountBankList.class);
		ListView rowsView = (ListView) list.findViewById(R.id.data_listview);
		waitFor(() -> items(rowsView).size() == 10);
		scrollToEnd(rowsView);
		waitFor(() -> items(rowsView).size() == 12);
		// Deleting reloads from the first page: ten rows again, and the first now ends 0011
		// because the 0010 card is gone.
		rows(rowsView).get(0).performClick();
		pick(1);
		waitFor(() -> items(rowsView).size() == 10 && text(rows(rowsView).get(0), R.id.bank_id).endsWith("0011"));
		// offline, a scroll to the end ends and leaves the next page to the next scroll
		NetworkInfo net = network(null);
		scrollToEnd(rowsView);
		network(net);

		// serverDown() points the app at a server that cannot answer and returns the old address.
		// It is put back through MyApplication.server once the error toast shows.
		String server = serverDown();
		scrollToEnd(rowsView);
		waitForToast(app.getString(R.string.net_error));
		MyApplication.server = server;
		// The footer is the adapter's last view. After a failed page its progress bar must be
		// GONE, or the list would look stuck loading.
		View footer = rowsView.getAdapter().getView(rowsView.getCount() - 1, null, rowsView);
		assertEquals(View.GONE, footer.findViewById(R.id.listview_foot_progress).getVisibility());
	}

	@Test
	public void payoutAccountStartedWithItsExtrasIsSaved() throws Exception {
		user();
		// The account arrives as a JSON string in the "info" extra; the screen shows bankName as
		// the pay type, accountID as the number and accountName as the holder.
		Intent intent = new Intent(app, PayAccountView.class);
		intent.putExtra("info", new JSONObject().put("id", "").put("accountType", "1").put("accountID", "wx_zl")
				.put("accountName", "赵六").put("bankName", "微信").put("bankAddress", "").toString());
		PayAccountView view = open(PayAccountView.class, intent);
		assertEquals("微信", text(view, R.id.pay_type));
		assertEquals("wx_zl", text(view, R.id.pay_bankID));
		assertEquals("赵六", text(view, R.id.pay_name));

		// Switching the type with pick(2) selects the bank-card option and clears the institution
		// name. Saving is then refused, and the screen stays open until pay_bankName and
		// pay_bankAdd are typed.
		click(view, R.id.set_Pay_type);
		pick(2);
		assertEquals("银行卡", text(view, R.id.pay_type));
		assertEquals("", text(view, R.id.pay_bankName));
		click(view, R.id.pay_save_btn);
		waitForToast("机构名称未填写!");
		assertFalse(view.isFinishing());

		type(view, R.id.pay_bankName, "工商银行");
		type(view, R.id.pay_bankAdd, "成都");
		click(view, R.id.pay_save_btn);
		waitFor(view::isFinishing);
		assertEquals("保存成功", toastText());
	}
}
