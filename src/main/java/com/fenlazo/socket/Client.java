/*
 * Owns the chat socket and its receive and send threads. start and close are synchronized, and
 * start closes first, so one start never leaves two connections open. close keeps in set, which
 * lets the next start copy the old receive listener to the new thread; the send listener is not
 * copied.
 */
package com.fenlazo.socket;

import com.fenlazo.unit.MyApplication;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 聊天服务器的长连接. 每次 start() 按 MyApplication.chatHost/chatPort 重新连接,
 * close() 之后可再次 start().
 */
public class Client {
	private Socket socket;
	private volatile ClientAcceptThread in;
	private volatile ClientSendThread out;

	public synchronized boolean start() {
		close();
		Socket s = new Socket();
		try {
			// A ten-second connect timeout, in milliseconds. A timeout or refusal lands in the
			// catch, and start returns false.
			s.connect(new InetSocketAddress(MyApplication.chatHost, MyApplication.chatPort), 10 * 1000);
			ClientAcceptThread newIn = new ClientAcceptThread(s.getInputStream());
			// 重连后沿用原来的接收监听
			if (in != null)
				newIn.setMessageListener(in.getMessageListener());
			ClientSendThread newOut = new ClientSendThread(s.getOutputStream());
			socket = s;
			in = newIn;
			out = newOut;
			in.start();
			out.start();
			return true;
		} catch (Exception e) {
			try {
				s.close();
			} catch (Exception e1) {
			}
			return false;
		}
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
			socket = null;
		}
		if (in != null)
			in.close();
		if (out != null)
			out.close();
	}

	public boolean isConnected() {
		// Fields are read once into locals, so a concurrent start or close cannot swap them
		// between checks.
		Socket s = socket;
		ClientAcceptThread i = in;
		return s != null && s.isConnected() && !s.isClosed() && i != null && !i.isClosed();
	}

	public ClientAcceptThread getClientInputThread() {
		return in;
	}

	public ClientSendThread getClientOutputThread() {
		return out;
	}
}
