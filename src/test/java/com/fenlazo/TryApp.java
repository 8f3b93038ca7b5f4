/*
 * Runs the app's launcher StartActivity under Robolectric and follows up to six screens in a row.
 * For each screen it idles the main looper, sleeping 20 ms between rounds, until the application
 * records a started activity or 250 rounds pass. It then prints the current screen's visible texts
 * and builds the started activity from the recorded intent. The walk ends at the screen after
 * which nothing is started, or when the intent names no component.
 */
package com.fenlazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlazo.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app's launcher under Robolectric against the servers that `mvn -q compile exec:java`
 * runs (fenlazo.properties), follows the screens it opens and prints each with its texts.
 * Run: mvn -q test -Dtest=TryApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class TryApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The `activity != null` check ends the walk if a built activity comes back null.
		for (int screen = 0; screen < 6 && activity != null; screen++) {
			Intent next = null;
			// 250 rounds of 20 ms give background work about five seconds to post its result back
			// before the screen counts as final.
			for (int i = 0; i < 250 && next == null; i++) {
				// Idling runs whatever other threads have posted to the main looper, so network
				// replies get handled here.
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(app).getNextStartedActivity();
				Thread.sleep(20);
			}
			// Printing comes before the break so the last screen, which starts nothing, is printed
			// too.
			print(activity);
			if (next == null || next.getComponent() == null) {
				break;
			}
			// The recorded intent is handed to the new activity so its extras reach it.
			// `asSubclass` throws if the named class is not an Activity.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// An INVISIBLE or GONE view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
