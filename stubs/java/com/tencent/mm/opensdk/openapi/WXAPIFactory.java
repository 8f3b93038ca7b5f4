package com.tencent.mm.opensdk.openapi;

import android.content.Context;

/**
 * Stands in for the WeChat SDK's factory. The WeChat app is not on this device: its connection
 * answers that it is not installed.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				return false;
			}
		};
	}
}
