package com.tencent.tauth;

/**
 * Stands in for the QQ sign-in SDK's listener: the answer to a login request.
 */
public interface IUiListener {
	/** response: a JSONObject with "openid" and "access_token". */
	void onComplete(Object response);

	void onCancel();
}
