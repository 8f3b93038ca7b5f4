package com.fenlazo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.ui.R;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.net.RequestUrl;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the servers of stubs/ run in this JVM on free ports, and the app's settings point at
 * them. Their state lives as long as the JVM, so every test makes its own users (newPhone()).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static int[] ports;
	private static int phones;

	protected Application app;

	@Before
	public void startServers() throws Exception {
		if (ports == null) {
			ports = stubs.Servers.start(0, 0);
		}
		MyApplication.server = "http://127.0.0.1:" + ports[0];
		MyApplication.geocoder = MyApplication.server + "/geocoder";
		MyApplication.chatHost = "127.0.0.1";
		MyApplication.chatPort = ports[1];
		// a new run of the app: no one logged in, no session cookie
		MyApplication.LOGINTYPE = false;
		MyApplication.account = null;
		MyApplication.userId = null;
		MyApplication.uid = 0;
		MyApplication.pwdMD5 = null;
		MyApplication.qqOpenID = null;
		MyApplication.qqTokenID = null;
		MyApplication.isSucSocketLogin = false;
		MyApplication.isSucSocketSend = false;
		Field cookies = Class.forName("com.fenlazo.unit.net.NetWork").getDeclaredField("cookies");
		cookies.setAccessible(true);
		((Map<?, ?>) cookies.get(null)).clear();
		app = RuntimeEnvironment.getApplication();
	}

	/** A phone number no other test uses. */
	protected static String newPhone() {
		return String.format("1380000%04d", ++phones);
	}

	/** Registers phone with password through the backend methods the register screen uses. */
	protected DataInfo signUp(String phone, String password) {
		RequestUrl.common(app, "re_yzm", new String[] {"number", phone});
		return RequestUrl.common(app, "register", new String[] {"number", phone, "password", password,
				"yzm", stubs.Backend.lastCode(phone), "is_red", "1"});
	}

	/** Registers and logs in a new user, as the login screen leaves it; returns the phone. */
	protected String loggedInUser() {
		String phone = newPhone();
		signUp(phone, "123456");
		logIn(phone, "123456");
		return phone;
	}

	protected DataInfo logIn(String phone, String password) {
		return RequestUrl.login(app, phone, password, 1);
	}

	/** Runs the main looper until the condition holds (work on other threads posts back to it). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Text of the latest toast: the app's own toast view (R.layout.toast) or a plain one. */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			TextView tv = (TextView) toast.getView().findViewById(R.id.mytoast_text);
			if (tv != null) {
				return tv.getText().toString();
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until a toast with this text shows. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(toastText()));
	}

	/** The next activity the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits until the app starts an activity of this class and returns its intent. */
	protected Intent waitForStart(Class<?> activity) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i = nextStarted(); i != null; i = nextStarted()) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}
}
