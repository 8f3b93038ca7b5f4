package stubs;

import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * Starts the stand-ins for the app's servers on this machine: the HTTP backend (stubs.Backend) and
 * the chat server. `main` takes the ports from fenlazo.properties (server=…, chat.port=…).
 */
public final class Servers {
	private Servers() {
	}

	/** Starts both servers (0 = a free port) and returns the bound ports: {http, chat}. */
	public static int[] start(int httpPort, int chatPort) throws Exception {
		int http = Backend.start(httpPort);
		int chat = ChatServer.start(chatPort);
		return new int[] {http, chat};
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = Servers.class.getClassLoader().getResourceAsStream("fenlazo.properties")) {
			settings.load(in);
		}
		int http = URI.create(settings.getProperty("server")).getPort();
		int chat = Integer.parseInt(settings.getProperty("chat.port").trim());
		int[] ports = start(http, chat);
		System.out.println("servers running: http " + ports[0] + ", chat " + ports[1]);
	}
}
