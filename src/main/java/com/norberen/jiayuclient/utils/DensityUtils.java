/*
 * Converts pixels to dp, rounding to the nearest whole number: 45px at density 2 gives 22.5, which
 * rounds to 23.
 */
package com.norberen.jiayuclient.utils;

import android.content.Context;

public class DensityUtils {

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
