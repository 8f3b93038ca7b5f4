package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;


import com.fenlazo.AppTestBase;
import com.fenlazo.bean.DataInfo;
import com.fenlazo.unit.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

/** Set-up helpers of the Money*Test classes: states reached through the backend as the app's other screens do. */
public abstract class MoneyBase extends AppTestBase {
	protected String phone;

	@After
	public void unpaid() {
		stubs.Billing.answerPaid = false;
	}

	/** A new logged-in user. */
	protected void user() {
		phone = loggedInUser();
	}

	/** The user's real-name verification, passed by the admin; the next login brings it to the app. */
	protected void verified(String realName) throws Exception {
		String pics = stubs.Backend.storeFile(new byte[] {1}, "jpg") + "," + stubs.Backend.storeFile(new byte[] {2}, "jpg");
		call("real_authen", "real_name", realName, "real_car", "510104199001011234 ", "z_pictrue", pics, "rid", "");
		stubs.Accounts.review(MyApplication.uid, false, true, "");
		logIn(phone, "123456");
	}

	/** A new logged-in user, verified under realName, with one bank card. */
	protected void cardHolder(String realName, String cardNumber) throws Exception {
		user();
		verified(realName);
		call("add_bank", "bank_name", realName, "number", cardNumber);
	}

	/** Balance raised by a paid recharge. */
	protected void recharged(String money) throws Exception {
		DataInfo order = call("app_recharge", "money", money);
		stubs.Billing.answerPaid = true;
		try {
			assertEquals(true, stubs.Billing.pay(order.getData()));
		} finally {
			stubs.Billing.answerPaid = false;
		}
	}

	protected double balance() throws Exception {
		return new JSONObject(call("capital").getData()).getDouble("money");
	}

	protected JSONArray ledger() throws Exception {
		return new JSONArray(call("capital_log", "now_page", "1", "page_num", "15").getData());
	}
}
