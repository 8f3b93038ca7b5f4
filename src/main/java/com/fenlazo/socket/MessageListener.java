package com.fenlazo.socket;

/**
 * 发送结果: "" 表示已发出, 否则为出错说明
 */
public interface MessageListener {
	void Message(String msg);
}
