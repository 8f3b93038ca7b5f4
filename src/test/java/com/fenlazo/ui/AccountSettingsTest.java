/*
 * Exercises the settings screen and the pages it opens, plus the feedback screen. Clearing the
 * cache must delete the files in both FileUnit image folders. The account switch lists every
 * account logged in on the screen plus an add entry, and exiting makes the next launch ask for a
 * login. Each static page must show its title and text. Sent feedback is counted in the backend's
 * private `feedback` list, read by reflection.
 */
package com.fenlazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubs.Backend;

/** The settings screen and its pages, feedback. */
public class AccountSettingsTest extends AccountScreens {

	@Test
	public void settingsClearTheCacheSwitchTheAccountAndExit() throws Exception {
		// Storage is reported as mounted before FileUnit builds the two paths; an empty file is
		// then created at each.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cached = FileUnit.getImgNetPath(app, "a.jpg");
		File photo = FileUnit.getImgFilePath(app, "b.jpg");
		new FileOutputStream(cached).close();
		new FileOutputStream(photo).close();
		// Two accounts are logged in on the screen, so both are stored and the second one is
		// current.
		String first = newUser();
		logInOnScreen(first, "123456");
		String second = newPhone();
		signUp(second, "654321");
		logInOnScreen(second, "654321");

		SettingActivity settings = open(SettingActivity.class, null);
		assertEquals(text(R.string.change_account), text(settings, R.id.setting_account));
		click(settings, R.id.setting_layout_clearSD);
		// Clearing the cache waits for the confirmation dialog's OK.
		tapDialog(R.id.dialog_ok);
		waitForToast("缓存已成功清空");
		assertFalse(cached.exists());
		assertFalse(photo.exists());

		click(settings, R.id.setting_layout_change_account);
		ListView accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_single_listview);
		// Two stored accounts plus the add entry give three rows. The add entry comes last at
		// index 2, and the first account is at index 0.
		assertEquals(3, accounts.getAdapter().getCount());
		assertEquals("添加账号", accounts.getAdapter().getItem(2));
		assertEquals(first, accounts.getAdapter().getItem(0));
		// Picking an account opens the login screen with that phone already filled in.
		accounts.performItemClick(null, 0, 0);
		CULoginActivity login = open(CULoginActivity.class, waitForStart(CULoginActivity.class));
		assertEquals(first, text(login, R.id.login_layout_username));
		click(login, R.id.login_layout_login_btn);
		waitForStart(CUMain.class);
		assertEquals(first, MyApplication.account);

		settings = open(SettingActivity.class, null);
		click(settings, R.id.setting_layout_exit_account);
		tapDialog(R.id.dialog_ok);
		assertTrue(settings.isFinishing());
		// the next launch asks for a login again
		app.getSharedPreferences("logincount", 0).edit().putInt("logincount", 1).commit();
		open(StartActivity.class, null);
		waitForStart(CULoginActivity.class);
		assertFalse(MyApplication.LOGINTYPE);
	}

	@Test
	public void rulesAboutGuideAndProtocolPagesShowTheirTexts() {
		SettingActivity settings = open(SettingActivity.class, null);
		page(settings, R.id.setting_layout_srcoe_norm, SrcoeNormActivity.class, R.string.srcoe_norm, R.string.app_score_definition_content);
		page(settings, R.id.setting_layout_guide_center, GuideActivity.class, R.string.guide_center, R.string.app_introduces_content);
		Activity about = page(settings, R.id.setting_layout_about, AboutAppActivity.class, R.string.about_app, R.string.app_name);
		assertEquals("1.0版", text(about, R.id.version_number));
		// The protocol page is reached from the registration screen, since settings has no button
		// for it.
		page(open(CURegistActivity.class, null), R.id.regist_layout_xy, ProtocolActivity.class, R.string.app_protocol, R.string.protocol_content);
	}

	/**
	 * Taps the button, opens the screen whose start it records, and checks the page title. The
	 * content text may sit in any view of the page, so the whole tree is searched with `shows`.
	 */
	private Activity page(Activity from, int button, Class<? extends Activity> screen, int title, int content) {
		click(from, button);
		Activity page = open(screen, waitForStart(screen));
		assertEquals(text(title), text(page, R.id.top_layout_title));
		assertTrue(shows(page.getWindow().getDecorView(), text(content)));
		return page;
	}

	@Test
	public void feedbackIsSentAndKept() throws Exception {
		loggedInUser();
		SettingActivity settings = open(SettingActivity.class, null);
		click(settings, R.id.setting_layout_feedback);
		FeedBackActivity feedback = open(FeedBackActivity.class, waitForStart(FeedBackActivity.class));
		// An empty message is refused with a toast before anything is sent.
		click(feedback, R.id.feedback_submit);
		waitForToast(text(R.string.feedback_content_null));
		type(feedback, R.id.feedback_edit, "希望增加夜间服务");
		click(feedback, R.id.feedback_submit);
		// Sending finishes the screen, and the thank-you toast is read after that.
		waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈!我们会尽快处理", toastText());
		// Exactly one stored record must carry the message, so it was neither lost nor sent twice.
		assertEquals(1, keptFeedback("希望增加夜间服务"));

		// the session ran out: the screen logs the stored user in again and sends it
		forgetSession();
		feedback = open(FeedBackActivity.class, null);
		type(feedback, R.id.feedback_edit, "会话过期后再提");
		click(feedback, R.id.feedback_submit);
		waitFor(feedback::isFinishing);
		assertEquals(1, keptFeedback("会话过期后再提"));
	}

	/**
	 * Counts the backend's stored records whose "message" equals the given text. The count is
	 * taken while holding the `stubs.Accounts` class monitor.
	 */
	private static long keptFeedback(String message) throws Exception {
		Field field = Backend.class.getDeclaredField("feedback");
		field.setAccessible(true);
		synchronized (stubs.Accounts.class) {
			return ((List<Map<String, Object>>) field.get(null)).stream().filter(r -> message.equals(r.get("message")))
					.count();
		}
	}
}
