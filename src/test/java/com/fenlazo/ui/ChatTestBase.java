package com.fenlazo.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenlazo.AppTestBase;
import com.fenlazo.bean.ChatMessage;
import com.fenlazo.service.MsgService;
import com.fenlazo.socket.Client;
import com.fenlazo.unit.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the Chat*Test classes share: the message service and other users' chat connections. */
public abstract class ChatTestBase extends AppTestBase {
	protected ServiceController<MsgService> service;
	private final List<Client> clients = new ArrayList<>();

	/** Another user on their own phone: a chat connection logged in with phone and password. */
	protected class Peer {
		final Client client = new Client();
		final List<ChatMessage> got = Collections.synchronizedList(new ArrayList<>());
		final String uid;

		Peer(String phone, String pwd) throws Exception {
			clients.add(client);
			assertTrue(client.start());
			client.getClientInputThread().setMessageListener(got::addAll);
			StringBuilder md5 = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"))) {
				md5.append(String.format("%02x", x));
			}
			send("<^>4|TO:|0-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-" + phone + "-" + md5 + "<$>");
			waitFor(() -> find("userlogin-1") != null);
			uid = find("userlogin-1").getTo();
		}

		void send(String frame) {
			client.getClientOutputThread().setMsg(frame, null);
		}

		void say(String to, String text) {
			send("<^>0|TO:|" + uid + "-" + to + "-(0)|FORMAT:|0|DEVICE|3|BODY:|" + text + "<$>");
		}

		/** The first frame received whose body holds text, or null. */
		ChatMessage find(String text) {
			synchronized (got) {
				for (ChatMessage m : got) {
					if (m.getContent().contains(text)) {
						return m;
					}
				}
			}
			return null;
		}
	}

	/** A new run of the app's process: no service has run and no heartbeat been sent. */
	@Before
	public void newProcess() throws Exception {
		MyApplication.time = 0;
		MyApplication.serverRun = false;
		MyApplication.serverRuning = false;
		MyApplication.autoWifiRun = false;
		Field wifiGate = AutoWIFI.class.getDeclaredField("time");
		wifiGate.setAccessible(true);
		wifiGate.set(null, 0L);
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
		for (Client c : clients) {
			c.close();
		}
	}

	/** Runs MsgService from the intent that started it, until its chat login is confirmed. */
	protected MsgService runService(Intent started) {
		service = Robolectric.buildService(MsgService.class, started).create().startCommand(0, 1);
		waitFor(() -> MyApplication.isSucSocketLogin);
		return service.get();
	}

	protected static List<Notification> notifications() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The tap of the posted notification that opens this screen, or null. */
	protected static PendingIntent tapOf(Class<?> screen) {
		for (Notification n : notifications()) {
			if (shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName().equals(screen.getName())) {
				return n.contentIntent;
			}
		}
		return null;
	}

	/** What the posted notification that opens this screen starts, or null. */
	protected static Intent notified(Class<?> screen) {
		PendingIntent tap = tapOf(screen);
		return tap == null ? null : shadowOf(tap).getSavedIntent();
	}
}
