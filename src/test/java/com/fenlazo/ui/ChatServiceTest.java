package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.db.DBOperation;
import com.fenlazo.service.MsgService;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.widget.MyDialogAlert;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

public class ChatServiceTest extends ChatTestBase {

	@Test
	public void serviceLogsInStoresNotifiesPassesToTheOpenChatAndShowsTheKick() throws Exception {
		String phone = loggedInUser();
		String me = DBOperation.getUserInfo(app).getUserID();
		runService(new Intent(app, MsgService.class));
		// logging in once more starts the running service again: its new connection must log in too
		MsgService msg = service.startCommand(0, 2).get();
		String other = newPhone();
		signUp(other, "654321");
		Peer b = new Peer(other, "654321");

		b.say(me, "你好");
		waitFor(() -> notified(ChatLsitActivity.class) != null);
		assertEquals("你好", DBOperation.getChatMsg(app, b.uid, me).get(0).getContent());
		Intent open = notified(ChatLsitActivity.class);
		assertEquals(b.uid, open.getStringExtra("account"));
		// a second sender's notification leaves the first one's tap working
		PendingIntent toB = tapOf(ChatLsitActivity.class);
		String third = newPhone();
		signUp(third, "654321");
		new Peer(third, "654321").say(me, "师傅好");
		waitFor(() -> tapOf(ChatLsitActivity.class) != toB);
		assertFalse(shadowOf(toB).isCanceled());

		// with the conversation open, a message goes to it instead of the notification bar
		ChatLsitActivity chat = open(ChatLsitActivity.class, open);
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		int posted = notifications().size();
		b.say(me, "在吗");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(posted, notifications().size());

		// the heartbeat round (every 90 s; its timer restarted here runs it after 1 s) keeps the session
		Method round = MsgService.class.getDeclaredMethod("keepAcitive");
		round.setAccessible(true);
		round.invoke(msg);
		waitFor(() -> MyApplication.time > 0);
		b.say(me, "还在");
		waitFor(() -> list.getAdapter().getCount() == 3);

		// the same account logs in on another phone
		new Peer(phone, "123456");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialogAlert);
		Dialog kick = ShadowDialog.getLatestDialog();
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, kick.getWindow().getAttributes().type);
		assertTrue(((TextView) kick.findViewById(R.id.dialog_content)).getText().toString().startsWith("该账号已经在另外一处登陆"));
		assertFalse(MyApplication.isSucSocketLogin);
		tapDialog(R.id.dialog_ok);
		assertEquals(CULoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(msg).isStoppedBySelf());
	}

	@Test
	public void noticesArePolledListedOpenedAndDeleted() throws Exception {
		loggedInUser();
		runService(new Intent(app, MsgService.class));
		waitFor(() -> notified(NoticeActivity.class) != null);
		NoticeActivity notices = open(NoticeActivity.class, notified(NoticeActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.notice_listview);
		assertEquals(2, list.getAdapter().getCount());

		tapItem(list, 0);
		IntentForResult read = started(notices);
		NoticeDetailActivity detail = open(NoticeDetailActivity.class, read.intent);
		assertEquals("欢迎使用", text(detail, R.id.top_layout_title));
		assertEquals("2015-03-01 09:00:00", text(detail, R.id.notice_detail_time));
		detail.findViewById(R.id.notice_detail_delete).performClick();
		tapDialog(R.id.dialog_ok);
		assertTrue(detail.isFinishing());
		answer(notices, read.intent, detail);
		assertEquals(1, list.getAdapter().getCount());

		// select the rest and delete them
		View delete = notices.findViewById(R.id.top_layout_sure);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(View.VISIBLE, notices.findViewById(R.id.notice_list_bottom).getVisibility());
		tapItem(list, 0);
		notices.findViewById(R.id.notice_list_select).performClick();
		tapDialog(R.id.dialog_ok);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DBOperation.getMessage(app).size());
	}

	@Test
	public void bootSdCardAndWifiStartTheServiceForTheRememberedAccount() throws Exception {
		// (Robolectric registers the SD card receiver without the filter's "file" scheme: the intent comes without data)
		Intent[] events = { new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_MEDIA_MOUNTED),
				new Intent("android.net.conn.CONNECTIVITY_CHANGE") };
		// nobody has logged in on this phone yet: nothing starts, and nothing is left set that stops a later start
		for (Intent event : events) {
			app.sendBroadcast(event);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		// registering logs in without the login screen; more than 5 s on, the phone (no mobile radio) joins a network
		loggedInUser();
		Thread.sleep(5100);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(events[2]);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(app).getNextStartedService());

		String phone = newUser();
		logInOnScreen(phone, "123456");
		shadowOf(app).clearStartedServices(); // the login screen's own start

		for (Intent event : events) {
			// the phone starts again: the app's process is new
			startServers();
			newProcess();
			app.sendBroadcast(event);
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(event.getAction(), MsgService.class.getName(), started == null ? null : started.getComponent().getClassName());
			assertEquals(phone, MyApplication.account);
		}
		MyApplication.outLog = true; // and its log holds no password hash
		try {
			runService(new Intent(app, MsgService.class)); // logs in to the chat server as the remembered account
		} finally {
			MyApplication.outLog = false;
		}
		File log = new File(app.getExternalFilesDir("log"), "log.txt");
		assertFalse(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(MyApplication.pwdMD5));
	}
}
