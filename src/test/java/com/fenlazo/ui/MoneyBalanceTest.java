/*
 * Robolectric tests of the balance hub and of its recharge, withdrawal and log screens. Each test
 * sets up its user, verification, card and balance through the MoneyBase helpers, then drives the
 * screens by clicks and reads the balance back from the backend. Recharge outcomes depend on the
 * static flag stubs.Billing.answerPaid, which MoneyBase resets after each test. The log test also
 * covers pulling to refresh while offline and while the server is unreachable.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.fenlazo.unit.MyApplication;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Balance hub, recharge, withdrawal and the balance log. */
public class MoneyBalanceTest extends MoneyBase {

	@Test
	public void hubFromProfileTabShowsCardsAndOpensItsScreens() throws Exception {
		cardHolder("张三", "s6222000011112222");
		tab(3);
		// The profile tab loads the balance asynchronously; a new user shows "0.0".
		waitFor(() -> "0.0".equals(text(main, R.id.price)));
		click(main, R.id.price_layout);
		Intent hubIntent = waitForStart(CUAmountActivity.class);
		// The hub is started with the card count as the bankCount extra, 1 here for the one added
		// card.
		assertEquals(1, hubIntent.getIntExtra("bankCount", -1));

		CUAmountActivity hub = open(CUAmountActivity.class, hubIntent);
		assertEquals("1张", text(hub, R.id.bank_count));
		// rows and screens are parallel arrays: clicking the i-th row must start the i-th screen.
		int[] rows = {R.id.price_record_layout, R.id.price_add_layout, R.id.price_get_layout, R.id.price_card_layout};
		Class<?>[] screens = {CUAmountLogList.class, CUAmountBankAddPrice.class, CUAmountBankGetPrice.class, CUAmountBankList.class};
		for (int i = 0; i < rows.length; i++) {
			click(hub, rows[i]);
			waitForStart(screens[i]);
		}
	}

	@Test
	public void rechargeStaysUnpaidUntilTheServiceAnswersPaid() throws Exception {
		user();
		CUAmountBankAddPrice add = open(CUAmountBankAddPrice.class);
		click(add, R.id.btn_add);
		waitForToast("请输入充值金额");
		// "5元" is not a plain number, so it is refused as a wrong amount rather than as empty.
		type(add, R.id.bank_price, "5元");
		click(add, R.id.btn_add);
		waitForToast("金额输入错误");
		type(add, R.id.bank_price, "50");
		click(add, R.id.btn_add);
		Intent payIntent = started(add).intent;
		assertEquals("addprice", payIntent.getStringExtra("mode"));

		CUPaySelectActivity pay = open(CUPaySelectActivity.class, payIntent);
		// While answerPaid is false, the Alipay payment is refused; the screen stays open and the
		// balance stays 0.
		click(pay, R.id.pay_alipay);
		waitForToast("支付未完成,订单未付款!");
		assertFalse(pay.isFinishing());
		assertEquals(0.0, balance(), 0);
		// WeChat sends no recharge: nothing acts on the Alipay order of the last tap
		ShadowToast.reset();
		click(pay, R.id.pay_wxpay);
		// Nothing is expected to happen after the WeChat tap, so the test simply waits a fixed
		// second before checking that no toast or dialog appeared.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(toastText());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the flag set, the same tap pays: the screen finishes with RESULT_OK and the balance
		// rises by 50.
		stubs.Billing.answerPaid = true;
		click(pay, R.id.pay_alipay);
		waitFor(pay::isFinishing);
		assertEquals("支付成功!", toastText());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals(50.0, balance(), 0);
	}

	@Test
	public void withdrawalWithinMinimumAndBalanceLowersIt() throws Exception {
		cardHolder("李四", "s6222000033334444");
		recharged("200");
		CUAmountBankGetPrice get = open(CUAmountBankGetPrice.class);
		// The card is shown as "尾号" plus the last four digits of its number.
		waitFor(() -> text(get, R.id.bank_number).equals("尾号 4444"));
		assertEquals("李四", text(get, R.id.bank_name));
		assertEquals("提现金额最低为100元人民币", text(get, R.id.bank_lostprice));

		// Each refusal is tested on its own: 50 is below the 100 minimum, 120.5 is refused as a
		// wrong amount, and 500 exceeds the 200 balance, which stays 200.
		type(get, R.id.bank_price, "50");
		click(get, R.id.btn_add);
		waitForToast("提现金额不能少于100元");
		type(get, R.id.bank_price, "120.5");
		click(get, R.id.btn_add);
		waitForToast("提现金额输入错误");
		type(get, R.id.bank_price, "500");
		click(get, R.id.btn_add);
		waitForToast("您的余额不足");
		assertEquals(200.0, balance(), 0);

		type(get, R.id.bank_price, "150");
		click(get, R.id.btn_add);
		waitFor(get::isFinishing);
		assertEquals("您的提现请求已申请成功!请于三个工作日后查看您的银行卡,如未到账请及时联系我们!", toastText());
		// 200 − 150 = 50; the newest ledger entry, first in the array, is this withdrawal.
		assertEquals(50.0, balance(), 0);
		JSONArray log = ledger();
		assertEquals("提现", log.getJSONObject(0).getString("type_name"));
		assertEquals(150.0, log.getJSONObject(0).getDouble("money"), 0);
	}

	@Test
	public void logListsRechargesAndWithdrawalsWithTheirSigns() throws Exception {
		cardHolder("王五", "s6222000055556666");
		recharged("300");
		call("withdrawmoney", "id", "0", "money", "100");
		CUAmountLogList log = open(CUAmountLogList.class);
		ListView list = (ListView) log.findViewById(R.id.data_listview);
		waitFor(() -> items(list).size() == 2);
		// The log lists the newest entry first, with withdrawals signed "-" and recharges signed
		// "+".
		assertEquals("提现", text(rows(list).get(0), R.id.proj_name));
		assertEquals("-100.0", text(rows(list).get(0), R.id.proj_price));
		assertEquals("充值", text(rows(list).get(1), R.id.proj_name));
		assertEquals("+300.0", text(rows(list).get(1), R.id.proj_price));
		assertTrue(!text(rows(list).get(1), R.id.proj_date).isEmpty());

		// offline, and after a refresh that fails, the list can be pulled again
		NetworkInfo net = network(null);
		pullToRefresh(list);
		network(net);
		String server = serverDown();
		pullToRefresh(list);
		waitForToast(app.getString(R.string.net_error));
		MyApplication.server = server;
		call("withdrawmoney", "id", "0", "money", "100");
		pullToRefresh(list);
		waitFor(() -> items(list).size() == 3);
	}
}
