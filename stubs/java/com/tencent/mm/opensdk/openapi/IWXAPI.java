package com.tencent.mm.opensdk.openapi;

/**
 * Stands in for the WeChat SDK's connection to the WeChat app.
 */
public interface IWXAPI {
	boolean isWXAppInstalled();
}
