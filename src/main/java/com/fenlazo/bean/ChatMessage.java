/*
 * One chat message, Serializable, with a plain getter and setter for each field.
 * ClientAcceptThread fills every field from a received frame and sets fromWhere to 1. format and
 * msgType are small int codes, and content holds the body as a string.
 */
package com.fenlazo.bean;

import java.io.Serializable;

/**
 * 聊天信息
 */
public class ChatMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int msgType; //0:聊天 1:系统
	private String from; //对方
	private String to; //自己
	/**
	 * The third dash-separated part of a frame's route, after sender and receiver.
	 */
	private String key;
	private int format; //0:文字 1:图片
	/**
	 * Taken from the frame's DEVICE field.
	 */
	private int deviceType;
	private String content;
	private int fromWhere; //0:自己发的

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFromWhere() {
		return fromWhere;
	}

	public void setFromWhere(int fromWhere) {
		this.fromWhere = fromWhere;
	}
}
