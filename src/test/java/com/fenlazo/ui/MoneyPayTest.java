package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.fenlazo.unit.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Paying for a demand: the chosen worker's quote, then the payment service. */
public class MoneyPayTest extends MoneyBase {

	/**
	 * A demand of a new user with a second user's quote chosen, through the backend methods the demand screens
	 * use; the owner stays logged in. Returns the demand's id.
	 */
	private int chosenDemand(String workerPhone) throws Exception {
		user();
		String owner = phone;
		ok(call("release_demand", "classify", "维修", "device", "1", "sb_name", "空调", "title", "空调不制冷", "content",
				"客厅空调不制冷", "address", "成都市武侯区", "lng", "104.06", "lat", "30.67", "username", "钱七", "phone", owner,
				"logo", stubs.Backend.storeFile(new byte[] {3}, "jpg"), "images", "", "province", "23", "city", "2301",
				"area", "230103"));
		int did = new JSONArray(ok(call("demand_list", "now_page", "1", "page_num", "10", "is_user", "1")).getData())
				.getJSONObject(0).getInt("id");
		signUp(workerPhone, "123456");
		logIn(workerPhone, "123456");
		ok(call("accept_demand", "did", did + "", "offer", "80", "remarks", "今天可以上门"));
		logIn(owner, "123456");
		String orderId = new JSONArray(ok(call("accept_demand_list", "now_page", "1", "page_num", "10", "state", "0",
				"s_type", "0", "did", did + "")).getData()).getJSONObject(0).getString("order_id");
		ok(call("sure_demand", "did", did + "", "order_id", orderId));
		return did;
	}

	@Test
	public void demandPaymentByEitherServiceStaysUnpaid() throws Exception {
		String worker = newPhone();
		int did = chosenDemand(worker);
		Intent intent = new Intent(app, CUPayInfoActivity.class);
		intent.putExtra("id", did);
		CUPayInfoActivity info = open(CUPayInfoActivity.class, intent);
		waitFor(() -> info.findViewById(R.id.quote_pay).getVisibility() == View.VISIBLE);
		assertEquals("在线支付(80.0)元", text(info, R.id.quote_pay));
		assertEquals("80.0", text(info, R.id.quote_price));
		assertEquals("空调不制冷", text(info, R.id.quote_title));
		assertEquals(worker, text(info, R.id.master_name));

		click(info, R.id.quote_pay);
		Intent payIntent = startedForResult(info);
		assertEquals(did, payIntent.getIntExtra("id", 0));
		CUPaySelectActivity pay = open(CUPaySelectActivity.class, payIntent);
		for (int service : new int[] {R.id.pay_alipay, R.id.pay_wxpay}) {
			click(pay, service);
			waitForToast("支付未完成,订单未付款!");
			ShadowToast.reset();
		}
		assertFalse(pay.isFinishing());
		JSONObject chosen = new JSONObject(ok(call("sel_worder", "did", did + "")).getData());
		assertEquals(0, chosen.getInt("is_pay"));
		assertEquals(MyApplication.uid, chosen.getInt("fid"));
	}
}
