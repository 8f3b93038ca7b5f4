package com.fenlazo.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标: broadcasts the unread count to launchers that show badges (0 clears it).
 * Launchers without badges ignore the broadcast.
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		if (count < 0) {
			count = 0;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			return;
		}
		ComponentName component = launch.getComponent();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", component.getPackageName());
		intent.putExtra("badge_count_class_name", component.getClassName());
		context.sendBroadcast(intent);
	}
}
