/*
 * Single-method callback through which a receiver hands over a list of ChatMessage.
 */
package com.fenlazo.socket;

import com.fenlazo.bean.ChatMessage;

import java.util.ArrayList;

/**
 * 收到的一批消息, 在接收线程上回调
 */
public interface MessageAcceptListener {
	void Message(ArrayList<ChatMessage> msgArr);
}
