/*
 * Stand-in for the Umeng analytics SDK, whose served versions lack updateOnlineConfig: analytics
 * are not collected, so each call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void setSessionContinueMillis(long millis) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
