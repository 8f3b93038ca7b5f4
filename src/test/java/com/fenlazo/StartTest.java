package com.fenlazo;

import static org.junit.Assert.assertEquals;

import com.fenlazo.ui.CULoginActivity;
import com.fenlazo.ui.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
	@Test
	public void laterLaunchWithoutAccountGoesToLogin() {
		app.getSharedPreferences("logincount", 0).edit().putInt("logincount", 1).commit();
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(CULoginActivity.class.getName(), waitForStart(CULoginActivity.class).getComponent().getClassName());
	}
}
