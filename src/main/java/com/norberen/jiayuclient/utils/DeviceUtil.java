package com.norberen.jiayuclient.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;

public class DeviceUtil {

    /**
     * Width and height of the screen in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * A quarter of the screen width: the thumbnail size of the four-column image grids.
     */
    public static int getQuoterWithOfScreen(Context context) {
        return getQuoterWithOfScreen(getScreenSize(context)[0]);
    }

    public static int getQuoterWithOfScreen(int width) {
        return width / 4;
    }

    /**
     * The external storage root, or null when it is not mounted.
     */
    public static String getSdcardDir() {
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    public static int getDimentionFromResource(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * The installed app's versionCode, or 0 when it cannot be read.
     */
    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void makeVibration(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }
}
