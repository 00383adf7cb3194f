/*
 * Stand-in for the Umeng analytics SDK, whose served versions lack AnalyticsConfig.enableEncrypt:
 * analytics are not collected, so it does nothing.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void enableEncrypt(boolean encrypt) {
    }
}
