package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import stubs.StubsProperties;

/**
 * Stands in for the QQ sign-in service. login() grants the openid and token of the settings qq.openid and
 * qq.token (stubs.properties; tests may assign the fields); an empty openid means the user did not
 * grant it. The answer comes on the main thread, as the QQ app's answer would.
 */
public class Tencent {
	public static String openid = StubsProperties.get("qq.openid");
	public static String accessToken = StubsProperties.get("qq.token");

	/** The answer to a sign-in. */
	public interface Listener {
		void granted(String openid, String token);

		void refused();
	}

	public static void login(Activity activity, final Listener listener) {
		final String id = openid;
		final String token = accessToken;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (id == null || id.length() == 0) {
					listener.refused();
				} else {
					listener.granted(id, token);
				}
			}
		});
	}

	/** The stand-in answers login() directly, so no activity result carries a QQ answer. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, Listener listener) {
		return false;
	}
}
