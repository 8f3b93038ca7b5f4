package com.fenlazo.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlazo.AppTestBase;

/** What the Account*Test classes share: the app's texts and whether a screen shows one. */
public abstract class AccountScreens extends AppTestBase {

	protected String text(int stringId) {
		return app.getString(stringId);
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
