package com.fenlazo.unit;

import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;

import com.fenlazo.imp.CallBack;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ、微信第三方登陆。结果在 UI 线程交给 activity 的 CallBack.completeAccess:
 * "type" 为 "qqlogin" 或 "wxlogin","step" 0 失败(微信另有 "msg"),1 已取得 openidString 和 access_token。
 */
public class LoginOther {
	private Activity activity;
	private Tencent tencent;
	private IWXAPI wxApi;
	public String openidString;
	public String access_token;
	public IUiListener listener = new IUiListener() {
		public void onComplete(Object response) {
			try {
				JSONObject json = (JSONObject) response;
				openidString = json.getString("openid");
				access_token = json.getString("access_token");
				result("qqlogin", 1, null);
			} catch (Exception e) {
				result("qqlogin", 0, null);
			}
		}

		public void onCancel() {
			result("qqlogin", 0, null);
		}
	};

	public LoginOther(Activity activity) {
		this.activity = activity;
	}

	public void init_QQ() {
		if (tencent == null) {
			tencent = Tencent.createInstance(activity.getApplicationContext());
		}
	}

	public void LoginQQ() {
		tencent.login(activity, listener);
	}

	public void init_WX() {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext());
		}
	}

	public void LoginWX() {
		if (!wxApi.isWXAppInstalled()) {
			result("wxlogin", 0, "您还没有安装微信客户端,请安装后再试!");
		}
	}

	private void result(final String type, final int step, final String msg) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putInt("step", step);
				bundle.putString("msg", msg);
				((CallBack) activity).completeAccess(bundle);
			}
		});
	}
}
