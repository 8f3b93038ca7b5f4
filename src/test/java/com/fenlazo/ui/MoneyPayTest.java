/*
 * Drives paying for a demand. chosenDemand builds a demand with one worker's chosen quote through
 * backend calls. The tests then open the pay info, pay select and quote view screens in the order
 * the app starts them. Without stubs.Billing.answerPaid set, each payment service attempt ends in
 * a toast and leaves the order unpaid. With it set, the select screen finishes, and its answer
 * makes the quote view drop its pay button.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.fenlazo.bean.CUQuoteInfo;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.net.JsonData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Paying for a demand: the chosen worker's quote, then the payment service. */
public class MoneyPayTest extends MoneyBase {

	/**
	 * A demand of a new user with a second user's quote chosen, through the backend methods the demand screens
	 * use; the owner stays logged in. Returns the demand's id.
	 */
	private int chosenDemand(String workerPhone) {
		user();
		// The owner's phone is kept so the owner can log back in after the worker has signed up,
		// logged in and quoted.
		String owner = phone;
		// The demand's picture is a one-byte file stored on the stub backend; its URL is what
		// publish receives.
		int did = publish(owner, "维修", 1, "空调不制冷", 23, 2301, stubs.Backend.storeFile(new byte[] {3}, "jpg")).getId();
		signUp(workerPhone, "123456");
		logIn(workerPhone, "123456");
		// The worker quotes "80", which the pay screen later shows as 80.0 in both the button
		// label and the price.
		quote(did, "80");
		logIn(owner, "123456");
		// choose must run in the owner's session, so the owner logs in again first.
		choose(did);
		return did;
	}

	@Test
	public void demandPaymentByEitherServiceStaysUnpaid() throws Exception {
		String worker = newPhone();
		int did = chosenDemand(worker);
		Intent intent = new Intent(app, CUPayInfoActivity.class);
		intent.putExtra("id", did);
		CUPayInfoActivity info = open(CUPayInfoActivity.class, intent);
		// The pay button becomes visible only once the quote has loaded, so the text checks wait
		// for it.
		waitFor(() -> info.findViewById(R.id.quote_pay).getVisibility() == View.VISIBLE);
		assertEquals("在线支付(80.0)元", text(info, R.id.quote_pay));
		assertEquals("80.0", text(info, R.id.quote_price));
		assertEquals("空调不制冷", text(info, R.id.quote_title));
		assertEquals(worker, text(info, R.id.master_name));

		click(info, R.id.quote_pay);
		Intent payIntent = started(info).intent;
		assertEquals(did, payIntent.getIntExtra("id", 0));
		CUPaySelectActivity pay = open(CUPaySelectActivity.class, payIntent);
		// Each service is tried in turn. ShadowToast.reset clears the first toast so that
		// waitForToast has to see the message again for the second service.
		for (int service : new int[] {R.id.pay_alipay, R.id.pay_wxpay}) {
			click(pay, service);
			waitForToast("支付未完成,订单未付款!");
			ShadowToast.reset();
		}
		assertFalse(pay.isFinishing());
		// The backend still has is_pay 0 for the chosen quote, and fid matches the logged-in
		// owner's uid.
		JSONObject chosen = new JSONObject(call("sel_worder", "did", did + "").getData());
		assertEquals(0, chosen.getInt("is_pay"));
		assertEquals(MyApplication.uid, chosen.getInt("fid"));
	}

	@Test
	public void aPaidQuoteOffersNoPaymentAgain() throws Exception {
		int did = chosenDemand(newPhone());
		// The quote comes from the backend's list call with state "11" for this did. It is parsed
		// by JsonData.getQuoteInfos into the bean the quote view takes as "CUOrderInfo".
		CUQuoteInfo quote = JsonData.getQuoteInfos(app, call("accept_demand_list", "now_page", "1", "page_num", "10",
				"state", "11", "s_type", "0", "did", did + "").getData()).get(0);
		CUQuoteViewActivity view = open(CUQuoteViewActivity.class, new Intent(app, CUQuoteViewActivity.class).putExtra("CUOrderInfo", quote));
		click(view, R.id.quote_pay);
		IntentForResult asked = started(view);
		CUPaySelectActivity pay = open(CUPaySelectActivity.class, asked.intent);
		// With the billing stub answering paid, the select screen finishes after the tap instead
		// of toasting.
		stubs.Billing.answerPaid = true;
		click(pay, R.id.pay_alipay);
		waitFor(pay::isFinishing);
		// answer hands the pay screen's result to the view's request, after which the view hides
		// quote_pay.
		answer(view, asked.intent, pay);
		waitFor(() -> view.findViewById(R.id.quote_pay).getVisibility() == View.GONE);
	}
}
