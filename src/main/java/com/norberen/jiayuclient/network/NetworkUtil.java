/*
 * Reports whether the device has an active network, and of what kind, as a small integer code.
 * checkNetWork asks ConnectivityManager for the active network. For mobile links it consults
 * getNetworkMode to split fast links from slow ones. netWorkAvailable only tests that code for
 * being nonzero. Both system services are looked up on each call, and nothing is cached.
 */
package com.norberen.jiayuclient.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {


    public static boolean netWorkAvailable(Context context) {
        // Codes 1 to 4 all count as available, and 0 means no active network. A type outside the
        // switch also leaves 0, so it reads as unavailable.
        return checkNetWork(context) > 0;
    }

    public static int checkNetWork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobNetInfoActivity = connectivityManager
                .getActiveNetworkInfo();

        // Codes: 0 for none or an unlisted type, 1 for Ethernet, 2 for Wi-Fi, 3 for mobile at 3G
        // or faster, 4 for slower or unknown mobile.
        int netFlag = 0;

        // getActiveNetworkInfo returns null when nothing is connected, which keeps the code at 0.
        if (mobNetInfoActivity != null) {
            switch (mobNetInfoActivity.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    netFlag = 1;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netFlag = 2;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Example: on LTE getNetworkMode returns true, giving 3; on EDGE it returns
                    // false, giving 4.
                    if (getNetworkMode(context)) {
                        netFlag = 3;
                    } else {
                        netFlag = 4;
                    }
                    break;
            }

        } else {
            netFlag = 0;
        }


        return netFlag;
    }


    // true for 3G and faster mobile networks, false for 2G and unknown ones
    public static boolean getNetworkMode(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any type not explicitly returning true, including NETWORK_TYPE_UNKNOWN and values
        // missing from this switch, yields false.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return false;
        }
    }
}
