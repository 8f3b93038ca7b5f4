/*
 * Starts QQ and WeChat login and reports through result(), which builds a Bundle and delivers it
 * on the UI thread to the activity cast to CallBack, so the activity passed in has to implement
 * CallBack. On success the QQ listener stores openid and token in public fields before it reports,
 * so they can be read inside completeAccess.
 */
package com.fenlazo.unit;

import android.app.Activity;
import android.os.Bundle;

import com.fenlazo.imp.CallBack;
import com.tencent.tauth.Tencent;

import stubs.WeChat;

/**
 * QQ、微信第三方登陆。结果在 UI 线程交给 activity 的 CallBack.completeAccess:
 * "type" 为 "qqlogin" 或 "wxlogin","step" 0 失败(微信另有 "msg"),1 已取得 openidString 和 access_token。
 */
public class LoginOther {
	private Activity activity;
	public String openidString;
	public String access_token;
	/**
	 * Callback for Tencent.login: granted reports step 1, refused reports step 0.
	 */
	public Tencent.Listener listener = new Tencent.Listener() {
		public void granted(String openid, String token) {
			openidString = openid;
			access_token = token;
			result("qqlogin", 1, null);
		}

		public void refused() {
			result("qqlogin", 0, null);
		}
	};

	public LoginOther(Activity activity) {
		this.activity = activity;
	}

	// QQ、微信登陆前无需准备
	public void init_QQ() {
	}

	public void LoginQQ() {
		Tencent.login(activity, listener);
	}

	public void init_WX() {
	}

	public void LoginWX() {
		// Without WeChat installed, step 0 is reported with a message to show.
		if (!WeChat.installed) {
			result("wxlogin", 0, "您还没有安装微信客户端,请安装后再试!");
		}
	}

	private void result(final String type, final int step, final String msg) {
		// Posted with runOnUiThread so completeAccess runs on the UI thread whatever thread calls
		// result.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putInt("step", step);
				// For QQ results msg is null, so the "msg" key is present with a null value.
				bundle.putString("msg", msg);
				((CallBack) activity).completeAccess(bundle);
			}
		});
	}
}
