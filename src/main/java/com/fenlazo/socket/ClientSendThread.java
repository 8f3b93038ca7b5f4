/*
 * Writes queued messages on a daemon thread, one at a time in queue order. Each result goes to the
 * listener that was current when the message was queued: an empty string on success, the failure
 * text otherwise. After close, queued items are still taken, and each is reported as failed.
 */
package com.fenlazo.socket;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * 发送线程. setMsg 只把消息排队, 由本线程写出, 每条消息的结果交给排队时设置的监听.
 * 图片: 帧头 "...BODY:|{字节数}-_-" 之后紧跟图片字节, 再写 "<$>".
 */
public class ClientSendThread extends Thread {
	private static final String ERROR = "发送失败,请检查网络后重试";
	private final OutputStream out;
	private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
	private volatile MessageListener listener;
	private boolean closed = false;

	public ClientSendThread(OutputStream out) {
		this.out = out;
		setDaemon(true);
	}

	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	public void setMsg(String msg, byte[] data) {
		// Read before locking, so the message keeps the listener that was set at the time it was
		// queued.
		MessageListener l = listener;
		synchronized (this) {
			if (!closed) {
				queue.add(new Object[] { msg, data, l });
				notifyAll();
				return;
			}
		}
		// Once the thread is closed, the failure is reported at once on the caller's thread.
		report(l, ERROR);
	}

	public void close() {
		synchronized (this) {
			closed = true;
			notifyAll();
		}
	}

	@Override
	public void run() {
		boolean broken = false;
		while (true) {
			Object[] item;
			synchronized (this) {
				while (queue.isEmpty() && !closed) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				if (queue.isEmpty())
					return;
				item = queue.removeFirst();
			}
			String msg = (String) item[0];
			byte[] data = (byte[]) item[1];
			String result = ERROR;
			if (!broken && !isClosed()) {
				try {
					out.write(msg.getBytes(StandardCharsets.UTF_8));
					// Without data, msg is written alone and must be a whole frame; with data, the
					// image bytes and "<$>" follow it.
					if (data != null) {
						out.write(data);
						out.write("<$>".getBytes(StandardCharsets.UTF_8));
					}
					out.flush();
					result = "";
				} catch (Exception e) {
					// After one failed write, no more writes are tried, and later items are
					// reported as failed.
					broken = true;
				}
			}
			report((MessageListener) item[2], result);
		}
	}

	private synchronized boolean isClosed() {
		return closed;
	}

	private void report(MessageListener l, String result) {
		if (l != null) {
			try {
				l.Message(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
