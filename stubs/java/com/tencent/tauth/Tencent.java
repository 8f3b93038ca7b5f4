package com.tencent.tauth;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import stubs.StubsProperties;

/**
 * Stands in for the QQ sign-in SDK. login() grants the openid and token of the settings qq.openid and
 * qq.token (stubs.properties; tests may assign the fields); an empty openid means the user did not
 * grant it. The answer comes on the main thread, as the QQ app's answer would.
 */
public class Tencent {
	public static String openid = StubsProperties.get("qq.openid");
	public static String accessToken = StubsProperties.get("qq.token");

	public static Tencent createInstance(Context context) {
		return new Tencent();
	}

	public void login(Activity activity, final IUiListener listener) {
		final String id = openid;
		final String token = accessToken;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (id == null || id.length() == 0) {
					listener.onCancel();
					return;
				}
				try {
					JSONObject response = new JSONObject();
					response.put("openid", id);
					response.put("access_token", token);
					listener.onComplete(response);
				} catch (Exception e) {
					listener.onCancel();
				}
			}
		});
	}

	/** The stand-in answers login() directly, so no activity result carries a QQ answer. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
