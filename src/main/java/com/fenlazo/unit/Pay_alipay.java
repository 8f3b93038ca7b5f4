/*
 * Runs a payment off the main thread: Pay starts a thread that calls Billing.pay, posts 1 or 0 to
 * handler, and handler turns that into a Bundle for the activity's CallBack. The Handler is built
 * without a Looper argument, so it binds to the thread that constructs this object. That thread
 * needs a Looper, and completeAccess runs on it.
 */
package com.fenlazo.unit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenlazo.imp.CallBack;

import stubs.Billing;

/**
 * 支付宝支付:把服务器返回的订单交给支付服务,结果在 UI 线程交给 activity 的 CallBack.completeAccess:
 * "type" 0 未支付,1 已支付,"message" 提示。
 */
public class Pay_alipay implements Runnable {
	private Activity activity;
	private String order;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = new Bundle();
			// what is 1 on success and 0 otherwise, and it selects the message text.
			bundle.putInt("type", msg.what);
			bundle.putString("message", msg.what == 1 ? "支付成功!" : "支付未完成,订单未付款!");
			((CallBack) activity).completeAccess(bundle);
		}
	};

	public Pay_alipay(Activity activity, String order) {
		this.activity = activity;
		this.order = order;
	}

	public void Pay() {
		new Thread(this).start();
	}

	public void run() {
		handler.sendEmptyMessage(Billing.pay(order) ? 1 : 0);
	}
}
