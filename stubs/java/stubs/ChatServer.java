package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the chat server that the app's socket client (com.fenlazo.socket) talks to: socket
 * login, contact list, user search, chat text and images relayed between users, heartbeats, and
 * the notice to an older connection when the same account logs in elsewhere. Users and contacts
 * are the backend stand-in's (stubs.Accounts); images are stored with stubs.Backend.storeFile.
 *
 * Client to server, UTF-8: the frames the app builds, "<^>{type}|TO:|{route}|FORMAT:|{format}|DEVICE|{device}|BODY:|{body}<$>".
 * An image body is "{n}-_-" followed by n raw bytes and then "<$>".
 * Server to client, UTF-8: "<^>{type}|TO:|{from}-{to}-{key}|FORMAT:|{format}|DEVICE|{device}|BODY:|{n}-_-{body}<$>",
 * where n is the byte count of the body. Replies and pushes come from "0" with type 1, heartbeat answers with type 3.
 */
public class ChatServer {
	private final ServerSocket server;
	private final Map<Integer, Conn> online = new HashMap<>();
	private final Map<Integer, List<byte[]>> waiting = new HashMap<>();
	private final AtomicLong keys = new AtomicLong(System.currentTimeMillis() * 1000);

	private ChatServer(int port) throws IOException {
		server = new ServerSocket(port);
	}

	/** Starts a chat server on port (0 = a free port) and returns the bound port. */
	public static int start(int port) throws IOException {
		ChatServer s = new ChatServer(port);
		Thread t = new Thread(s::acceptLoop, "chat-server");
		t.setDaemon(true);
		t.start();
		return s.server.getLocalPort();
	}

	private void acceptLoop() {
		while (true) {
			try {
				Conn c = new Conn(server.accept());
				Thread t = new Thread(c::run, "chat-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private class Conn {
		final Socket socket;
		final OutputStream out;
		int uid = 0;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void run() {
			try (InputStream in = new BufferedInputStream(socket.getInputStream())) {
				while (true) {
					if (!skipTo(in, "<^>"))
						break;
					String head = readTo(in, "|BODY:|");
					if (head == null)
						break;
					String[] parts = head.split("\\|");
					if (parts.length < 7)
						continue;
					byte[] data = null;
					String body;
					if (parts[4].equals("1")) {
						// image: "{n}-_-" then n bytes then "<$>"
						String size = readTo(in, "-_-");
						if (size == null)
							break;
						data = in.readNBytes(Integer.parseInt(size.trim()));
						if (!skipTo(in, "<$>"))
							break;
						body = "";
					} else {
						body = readTo(in, "<$>");
						if (body == null)
							break;
					}
					handle(parts, body, data);
				}
			} catch (Exception e) {
			}
			synchronized (ChatServer.this) {
				if (uid != 0 && online.get(uid) == this)
					online.remove(uid);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		void handle(String[] parts, String body, byte[] data) {
			String type = parts[0];
			String device = parts[6];
			if (type.equals("3")) {
				send(frame(3, 0, uid, 0, device, ""));
			} else if (type.equals("4")) {
				command(body, device);
			} else if (type.equals("0") && uid != 0) {
				String[] route = parts[2].split("-");
				int to;
				try {
					to = Integer.parseInt(route[1]);
				} catch (Exception e) {
					return;
				}
				int format = data != null ? 1 : 0;
				String content = body;
				if (data != null) {
					boolean png = data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P';
					content = Backend.storeFile(data, png ? "png" : "jpg");
				}
				deliver(to, frame(0, uid, to, format, device, content));
			}
		}

		void command(String body, String device) {
			if (body.startsWith("userlogin-")) {
				// userlogin-{account}-{md5}: the account may hold '-', the md5 does not
				int cut = body.lastIndexOf('-');
				String account = body.substring("userlogin-".length(), Math.max(cut, "userlogin-".length()));
				Integer id = Accounts.uidOf(account, body.substring(cut + 1));
				if (id == null) {
					send(frame(1, 0, uid, 0, device, "userlogin-0"));
					return;
				}
				Conn older;
				List<byte[]> held;
				synchronized (ChatServer.this) {
					if (uid != 0 && online.get(uid) == this)
						online.remove(uid);
					uid = id;
					older = online.put(uid, this);
					held = waiting.remove(uid);
				}
				if (older != null && older != this) {
					older.uid = 0;
					older.send(frame(1, 0, id, 0, device, "otherLoginCurrentExit"));
				}
				send(frame(1, 0, uid, 0, device, "userlogin-1"));
				sendContacts();
				if (held != null)
					for (byte[] f : held)
						send(f);
			} else if (body.startsWith("contactselect-")) {
				String key = body.substring("contactselect-".length());
				send(frame(1, 0, uid, 0, device, "contactselect-" + json(Accounts.search(key))));
			} else if (body.startsWith("contactInsdel-") && uid != 0) {
				String[] p = body.split("-");
				int other;
				try {
					other = Integer.parseInt(p[2]);
				} catch (Exception e) {
					return;
				}
				if (other > 0 && other != uid) {
					if (p[1].equals("insert"))
						Accounts.addContact(uid, other);
					else if (p[1].equals("delete"))
						Accounts.removeContact(uid, other);
				}
				sendContacts();
			}
		}

		void sendContacts() {
			send(frame(1, 0, uid, 0, "3", "contactjson" + json(Accounts.contacts(uid))));
		}

		void send(byte[] f) {
			synchronized (this) {
				try {
					out.write(f);
					out.flush();
				} catch (IOException e) {
				}
			}
		}
	}

	// to an addressee who is not connected: kept until that user logs in
	private void deliver(int to, byte[] f) {
		Conn c;
		synchronized (this) {
			c = online.get(to);
			if (c == null) {
				if (to > 0)
					waiting.computeIfAbsent(to, k -> new ArrayList<>()).add(f);
				return;
			}
		}
		c.send(f);
	}

	private byte[] frame(int type, int from, int to, int format, String device, String body) {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		String head = "<^>" + type + "|TO:|" + from + "-" + to + "-" + keys.incrementAndGet() + "|FORMAT:|" + format
				+ "|DEVICE|" + device + "|BODY:|" + b.length + "-_-";
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes(head.getBytes(StandardCharsets.UTF_8));
		o.writeBytes(b);
		o.writeBytes("<$>".getBytes(StandardCharsets.UTF_8));
		return o.toByteArray();
	}

	// id -> name as a JSON object; '-' is written as \u002d because the app cuts contactselect replies at '-'
	private static String json(Map<Integer, String> users) {
		StringBuilder s = new StringBuilder("{");
		for (Map.Entry<Integer, String> e : users.entrySet()) {
			if (s.length() > 1)
				s.append(',');
			s.append('"').append(e.getKey()).append("\":\"");
			String name = e.getValue() == null ? "" : e.getValue();
			for (char ch : name.toCharArray()) {
				if (ch == '"' || ch == '\\')
					s.append('\\').append(ch);
				else if (ch < 0x20 || ch == '-')
					s.append(String.format("\\u%04x", (int) ch));
				else
					s.append(ch);
			}
			s.append('"');
		}
		return s.append('}').toString();
	}

	private static boolean skipTo(InputStream in, String marker) throws IOException {
		return readTo(in, marker) != null;
	}

	// the UTF-8 text before marker, or null at the end of the stream
	private static String readTo(InputStream in, String marker) throws IOException {
		byte[] m = marker.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int matched = 0;
		int c;
		while ((c = in.read()) != -1) {
			b.write(c);
			if (c == (m[matched] & 0xff)) {
				if (++matched == m.length) {
					byte[] all = b.toByteArray();
					return new String(all, 0, all.length - m.length, StandardCharsets.UTF_8);
				}
			} else {
				matched = c == (m[0] & 0xff) ? 1 : 0;
			}
		}
		return null;
	}
}
