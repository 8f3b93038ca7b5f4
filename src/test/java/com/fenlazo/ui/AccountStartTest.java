/*
 * Robolectric tests that drive StartActivity through its launch paths and check where each one
 * ends. The paths are a first launch through the ad pager, later launches through the splash
 * dialog, an automatic login from a remembered account, and a remembered login the backend
 * refuses. The update check is exercised from the settings screen and from the splash, against a
 * Backend stub whose version is put back in a finally block. The tests share static login state on
 * MyApplication and the "logincount" preference, so each test sets these before it relaunches.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenlazo.db.DBOperation;
import com.fenlazo.service.MsgService;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.widget.MyDialogAlert;
import com.fenlazo.widget.StartLoadingDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.Backend;

/** The launch (ad screen, splash, remembered login) and the update check. */
public class AccountStartTest extends AccountScreens {

	/**
	 * The three launches in this test share the app's stored state, so their order matters: the
	 * second launch expects the splash dialog instead of the ad screen the first one opened.
	 */
	@Test
	public void firstLaunchShowsAdsThenLaterLaunchesLogInTheRememberedAccount() {
		StartActivity first = open(StartActivity.class, null);
		Intent adv = waitForStart(CUFirstAdv.class);
		assertTrue(first.isFinishing());
		CUFirstAdv ads = open(CUFirstAdv.class, adv);
		ViewPager pager = (ViewPager) ads.findViewById(R.id.guide_activity_viewpager);
		// Moving to page 3 puts that page among the pager's children; every attached page's image
		// is then tried, because which pages are attached depends on the pager.
		pager.setCurrentItem(3);
		waitFor(() -> pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View img = pager.getChildAt(i).findViewById(R.id.guide_activity_img);
			if (img.hasOnClickListeners()) {
				img.performClick();
			}
		}
		waitForStart(CULoginActivity.class);

		// second launch: the splash, the update check, no account remembered -> login
		open(StartActivity.class, null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof StartLoadingDialog);
		waitForStart(CULoginActivity.class);

		// an account the login screen remembered: the next launch logs it in and opens the main screen
		String phone = newUser();
		logInOnScreen(phone, "123456");
		// Static login state and recorded service starts are cleared, so the checks after the
		// relaunch pass only if the launch itself logs in and starts MsgService.
		MyApplication.LOGINTYPE = false;
		MyApplication.account = null;
		shadowOf(app).clearStartedServices();
		open(StartActivity.class, null);
		waitForStart(CUMain.class);
		assertTrue(MyApplication.LOGINTYPE);
		assertEquals(phone, MyApplication.account);
		assertEquals(MsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void refusedRememberedLoginShowsTheBackendMessageOnTheLoginScreen() {
		String phone = newUser();
		// The account is stored with a password other than the one the first test logs in with, so
		// the launch's automatic login is refused and its message reaches the toast.
		DBOperation.saveAccount(app, phone, "654321", 1, 1, null);
		// The logincount preference is seeded to 1, which this test expects to send the launch
		// past the ad screen.
		app.getSharedPreferences("logincount", 0).edit().putInt("logincount", 1).commit();
		open(StartActivity.class, null);
		waitForStart(CULoginActivity.class);
		assertEquals("密码错误", toastText());
	}

	@Test
	public void aPasswordWithQuotesSignsUpAndLogsIn() {
		String phone = newPhone();
		// A double quote and a backslash are characters that need escaping in request bodies; both
		// sign-up and log-in must still answer state 1.
		assertEquals(1, signUp(phone, "a\"b\\c12").getState());
		assertEquals(1, logIn(phone, "a\"b\\c12").getState());
	}

	@Test
	public void updateCheckOnSplashAndInSettings() throws Exception {
		app.getSharedPreferences("logincount", 0).edit().putInt("logincount", 1).commit();
		SettingActivity settings = open(SettingActivity.class, null);
		assertEquals("当前版本:1.0", text(settings, R.id.this_version));
		click(settings, R.id.setting_layout_new_version);
		waitForToast("当前已是最新版本");
		try {
			// Raising the server's version above the app's 1.0 makes the check report an update;
			// the finally block restores version 1 so later tests see none, even after a failed
			// assert.
			Backend.setVersion(2, "2.0", "修复了已知问题");
			click(settings, R.id.setting_layout_new_version);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialogAlert);
			assertNewVersionShown(ShadowDialog.getLatestDialog());
			// OK opens the new version's package, which the server holds
			tapDialog(R.id.dialog_ok);
			Intent download = nextStarted();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			HttpURLConnection get = (HttpURLConnection) new URL(download.getDataString()).openConnection();
			assertEquals(200, get.getResponseCode());
			// ISO-8859-1 maps each byte to one char, so the first two bytes compare exactly; a ZIP
			// archive starts with "PK".
			assertTrue(new String(get.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("PK"));

			// the splash announces it; declining goes on to the login
			ShadowDialog.reset();
			open(StartActivity.class, null);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialogAlert);
			assertNewVersionShown(ShadowDialog.getLatestDialog());
			// Nothing is started until the user answers the dialog.
			assertEquals(null, nextStarted());
			tapDialog(R.id.dialog_cancel);
			waitForStart(CULoginActivity.class);
		} finally {
			Backend.setVersion(1, "1.0", "首个版本");
		}
	}

	private static void assertNewVersionShown(Dialog dialog) {
		View shown = dialog.getWindow().getDecorView();
		assertEquals("发现新版本 2.0", text(shown, R.id.dialog_title));
		assertEquals("修复了已知问题", text(shown, R.id.dialog_content));
	}
}
