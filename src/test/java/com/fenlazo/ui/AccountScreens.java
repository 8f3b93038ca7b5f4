package com.fenlazo.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlazo.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the Account*Test classes share: driving the start and account screens as a user does. */
public abstract class AccountScreens extends AppTestBase {

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	protected String text(int stringId) {
		return app.getString(stringId);
	}

	/** Taps a button of the latest dialog (MyDialogAlert: R.id.dialog_ok / dialog_cancel). */
	protected static void tapDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
	}

	/** Logs in on the login screen and returns when it opens CUMain. */
	protected void logInOnScreen(String phone, String password) {
		CULoginActivity login = open(CULoginActivity.class, null);
		type(login, R.id.login_layout_username, phone);
		type(login, R.id.login_layout_password, password);
		click(login, R.id.login_layout_login_btn);
		waitForStart(CUMain.class);
	}

	/** True if some TextView of the screen shows this text. */
	protected static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
