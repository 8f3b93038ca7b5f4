package com.fenlazo.socket;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fenlazo.bean.ChatMessage;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The chat reader on a real socket whose other end writes the server's frames in the pieces it chooses. */
public class SocketFramesTest {
	private final BlockingQueue<ChatMessage> got = new LinkedBlockingQueue<>();

	@Test
	public void framesAreCutByTheirByteCountWhateverTheReadsBring() throws Exception {
		InetAddress local = InetAddress.getLoopbackAddress();
		try (ServerSocket server = new ServerSocket(0, 1, local);
				Socket app = new Socket(local, server.getLocalPort());
				Socket peer = server.accept()) {
			ClientAcceptThread reader = new ClientAcceptThread(app.getInputStream());
			reader.setMessageListener(got::addAll);
			reader.start();
			OutputStream out = peer.getOutputStream();

			// a text frame cut inside "<^>", "|BODY:|", the byte count, "-_-", a Chinese character and "<$>"
			String text = "你好，师傅 明天上门";
			byte[] a = frame(0, "12-34-1001", 0, text.getBytes(UTF_8));
			int body = find(a, "-_-") + 3;
			int[] cuts = {1, find(a, "|BODY:|") + 3, find(a, "|BODY:|") + 8, body - 2, body + 1, a.length - 1, a.length};
			for (int i = 0, from = 0; i < cuts.length; from = cuts[i++]) {
				out.write(a, from, cuts[i] - from);
				out.flush();
				if (cuts[i] < a.length) {
					assertNull(got.poll(50, TimeUnit.MILLISECONDS));
				}
			}
			ChatMessage m = next();
			assertEquals(0, m.getMsgType());
			assertEquals("12", m.getFrom());
			assertEquals("34", m.getTo());
			assertEquals("1001", m.getKey());
			assertEquals(0, m.getFormat());
			assertEquals(3, m.getDeviceType());
			assertEquals(1, m.getFromWhere());
			assertEquals(text, m.getContent());

			// a picture longer than a read whose bytes hold the markers and a whole frame, two frames behind it
			// in the same write and the last one's end in a later write
			ByteArrayOutputStream pic = new ByteArrayOutputStream();
			byte[] noise = new byte[20000];
			new Random(7).nextBytes(noise);
			pic.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
			pic.write(noise, 0, 9000);
			pic.write(frame(1, "0-34-9", 0, "假的".getBytes(UTF_8)));
			pic.write("<$><^>-_-|BODY:|".getBytes(UTF_8));
			pic.write(noise, 9000, 11000);
			ByteArrayOutputStream burst = new ByteArrayOutputStream();
			burst.write(frame(0, "12-34-1002", 1, pic.toByteArray()));
			burst.write(frame(1, "0-34-1003", 0, "contactjson{\"12\":\"张三\"}".getBytes(UTF_8)));
			byte[] beat = frame(3, "0-34-1004", 0, new byte[0]);
			burst.write(beat, 0, 10);
			out.write(burst.toByteArray());
			out.flush();
			m = next();
			assertEquals("1002", m.getKey());
			assertEquals(1, m.getFormat());
			assertEquals(new String(pic.toByteArray(), UTF_8), m.getContent());
			m = next();
			assertEquals("1003", m.getKey());
			assertEquals("contactjson{\"12\":\"张三\"}", m.getContent());
			out.write(Arrays.copyOfRange(beat, 10, beat.length));
			out.flush();
			m = next();
			assertEquals(3, m.getMsgType());
			assertEquals("1004", m.getKey());
			assertEquals("", m.getContent());
			assertNull(got.poll(50, TimeUnit.MILLISECONDS));
		}
	}

	private ChatMessage next() throws InterruptedException {
		ChatMessage m = got.poll(20, TimeUnit.SECONDS);
		assertNotNull("no frame came", m);
		return m;
	}

	/** A frame as the chat server writes it: the body's length in bytes, then its bytes. */
	private static byte[] frame(int type, String route, int format, byte[] body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes(("<^>" + type + "|TO:|" + route + "|FORMAT:|" + format + "|DEVICE|3|BODY:|" + body.length + "-_-").getBytes(UTF_8));
		o.writeBytes(body);
		o.writeBytes("<$>".getBytes(UTF_8));
		return o.toByteArray();
	}

	private static int find(byte[] b, String what) {
		return new String(b, ISO_8859_1).indexOf(what);
	}
}
