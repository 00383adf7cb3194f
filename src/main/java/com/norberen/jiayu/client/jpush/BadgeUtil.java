package com.norberen.jiayu.client.jpush;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the count of unread messages on the app's launcher icon, through the badge broadcast
 * that launchers with badges listen to.
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName launcher = launch == null ? null : launch.getComponent();
		if (launcher == null) {
			return;
		}
		Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badge.putExtra("badge_count", Math.max(0, count));
		badge.putExtra("badge_count_package_name", launcher.getPackageName());
		badge.putExtra("badge_count_class_name", launcher.getClassName());
		context.sendBroadcast(badge);
	}
}
