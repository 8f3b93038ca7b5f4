/*
 * Reads the chat stream on a daemon thread, appends each read to buf and cuts every complete frame
 * out of it as a ChatMessage. All messages from one read go to the listener as one list, and
 * deliver blocks until a listener is set or the thread is closed. End of stream, a read error, or
 * deliver returning false ends the loop and marks the thread closed.
 */
package com.fenlazo.socket;

import com.fenlazo.bean.ChatMessage;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 接收线程. 服务器发来的每帧:
 * <^>{类型}|TO:|{发送者}-{接收者}-{消息key}|FORMAT:|{格式}|DEVICE|{设备}|BODY:|{字节数}-_-{正文UTF-8字节}<$>
 * 一次读到的完整帧作为一批交给监听; 还没有监听时先等待.
 */
public class ClientAcceptThread extends Thread {
	private static final byte[] HEAD = "<^>".getBytes(StandardCharsets.UTF_8);
	private static final byte[] BODY = "|BODY:|".getBytes(StandardCharsets.UTF_8);
	private static final byte[] SIZE = "-_-".getBytes(StandardCharsets.UTF_8);
	private static final byte[] END = "<$>".getBytes(StandardCharsets.UTF_8);
	private final InputStream in;
	private Client client;
	private MessageAcceptListener listener;
	private boolean closed = false;
	/**
	 * buf[0, len) holds bytes not yet taken as frames, carried from one read to the next.
	 */
	private byte[] buf = new byte[8192];
	private int len = 0;

	public ClientAcceptThread(InputStream in) {
		this.in = in;
		setDaemon(true);
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public synchronized void setMessageListener(MessageAcceptListener listener) {
		this.listener = listener;
		notifyAll();
	}

	synchronized MessageAcceptListener getMessageListener() {
		return listener;
	}

	synchronized void close() {
		closed = true;
		notifyAll();
	}

	synchronized boolean isClosed() {
		return closed;
	}

	@Override
	public void run() {
		try {
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) != -1) {
				// Grows to double size, or to the exact need if that is larger. For example, 5000
				// bytes held plus 8192 read needs 13192, so buf grows to 16384.
				if (len + n > buf.length)
					buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + n));
				System.arraycopy(b, 0, buf, len, n);
				len += n;
				ArrayList<ChatMessage> msgArr = parse();
				if (msgArr.size() > 0 && !deliver(msgArr))
					break;
			}
		} catch (Exception e) {
		}
		close();
	}

	private boolean deliver(ArrayList<ChatMessage> msgArr) {
		MessageAcceptListener l;
		synchronized (this) {
			while (listener == null && !closed) {
				try {
					wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
			if (closed)
				return false;
			l = listener;
		}
		// Called outside the lock, so close and setMessageListener never wait on the listener's
		// work.
		l.Message(msgArr);
		return true;
	}

	// 取出缓冲区中所有完整的帧
	private ArrayList<ChatMessage> parse() {
		ArrayList<ChatMessage> msgArr = new ArrayList<ChatMessage>();
		int pos = 0;
		while (true) {
			int start = indexOf(HEAD, pos);
			if (start < 0) {
				// With no head left, only the last HEAD.length - 1 bytes are kept, since they may
				// start a head split across reads. With len 10 and a 3-byte head, bytes from index
				// 8 on stay.
				pos = Math.max(pos, len - HEAD.length + 1);
				break;
			}
			// Bytes before a head are dropped; an unfinished frame is kept from its head onward.
			pos = start;
			int body = indexOf(BODY, start);
			if (body < 0)
				break;
			int sizeStart = body + BODY.length;
			int sizeEnd = indexOf(SIZE, sizeStart);
			if (sizeEnd < 0)
				break;
			int size;
			try {
				// The length is the decimal text between BODY and SIZE, and it counts UTF-8 bytes,
				// not characters.
				size = Integer.parseInt(new String(buf, sizeStart, sizeEnd - sizeStart, StandardCharsets.UTF_8));
			} catch (NumberFormatException e) {
				pos = start + HEAD.length; // 坏帧, 跳过
				continue;
			}
			int dataStart = sizeEnd + SIZE.length;
			// Waits for more data until size body bytes plus three END bytes are present; the END
			// bytes are skipped by count.
			if (len < dataStart + size + END.length)
				break;
			pos = dataStart + size + END.length;
			String head = new String(buf, start + HEAD.length, body - start - HEAD.length, StandardCharsets.UTF_8);
			ChatMessage msg = toMessage(head, new String(buf, dataStart, size, StandardCharsets.UTF_8));
			// A frame whose header does not parse is consumed and dropped.
			if (msg != null)
				msgArr.add(msg);
		}
		len -= pos;
		System.arraycopy(buf, pos, buf, 0, len);
		return msgArr;
	}

	// head: {类型}|TO:|{发送者}-{接收者}-{key}|FORMAT:|{格式}|DEVICE|{设备}
	private ChatMessage toMessage(String head, String content) {
		try {
			String[] parts = head.split("\\|");
			// For "0|TO:|a-b-k|FORMAT:|0|DEVICE|1", parts has seven pieces, so parts[2], [4] and
			// [6] are route, format and device. A '-' inside a name shifts the route pieces.
			String[] route = parts[2].split("-");
			ChatMessage msg = new ChatMessage();
			msg.setMsgType(Integer.parseInt(parts[0]));
			msg.setFrom(route[0]);
			msg.setTo(route[1]);
			msg.setKey(route[2]);
			msg.setFormat(Integer.parseInt(parts[4]));
			msg.setDeviceType(Integer.parseInt(parts[6]));
			msg.setContent(content);
			// 1 marks a received message; ChatMessage uses 0 for one's own.
			msg.setFromWhere(1);
			return msg;
		} catch (Exception e) {
			return null;
		}
	}

	private int indexOf(byte[] what, int from) {
		for (int i = from; i <= len - what.length; i++) {
			int j = 0;
			while (j < what.length && buf[i + j] == what[j])
				j++;
			if (j == what.length)
				return i;
		}
		return -1;
	}
}
