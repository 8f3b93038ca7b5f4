/*
 * Adds nothing to Pay_alipay: same constructor, same Pay thread and same CallBack Bundle.
 */
package com.fenlazo.unit;

import android.app.Activity;

/**
 * 微信支付:与支付宝支付一样把服务器返回的订单交给支付服务,结果交给 activity 的 CallBack.completeAccess。
 */
public class Pay_weixin extends Pay_alipay {
	public Pay_weixin(Activity activity, String order) {
		super(activity, order);
	}
}
