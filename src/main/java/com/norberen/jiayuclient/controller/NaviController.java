/*
 * Holds one Baidu navigation manager for the app. initBNaviEngineManager starts the SDK engine
 * with the external storage root as its directory. Both launchNavigator overloads then ask that
 * manager to start navigation, and when the SDK calls back they open BNavigatorActivity with the
 * configuration bundle it supplies. The manager field is only assigned during engine
 * initialisation, so initialisation must run before any launch. Engine and auth callbacks only log
 * through DebugUtil.
 */
package com.norberen.jiayuclient.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.norberen.jiayuclient.ui.activity.BNavigatorActivity;
import com.norberen.jiayuclient.utils.DebugUtil;

/**
 * 导航控制器
 */
public class NaviController {

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static NaviController mInstance;
    /**
     * Null until initBNaviEngineManager runs; both launchNavigator methods call it directly.
     */
    private BaiduNaviManager mBaiduNaviManager;
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;

    private NaviController() {
    }

    public static NaviController getInstance() {
        if (null == mInstance) {
            synchronized (NaviController.class) {
                mInstance = new NaviController();
            }
        }
        return mInstance;
    }

    private boolean isSuccess;

    //初始化导航SDK引擎
    public void initBNaviEngineManager(Activity activity) {
        // The listener only logs each engine stage; on success it also sets isSuccess.
        mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
            @Override
            public void engineInitStart() {
                DebugUtil.o("engineInitStart");
            }

            @Override
            public void engineInitSuccess() {
                DebugUtil.o("engineInitSuccess");
                isSuccess = true;
            }

            @Override
            public void engineInitFail() {
                DebugUtil.o("engineInitFail");
            }
        };
        mBaiduNaviManager = BaiduNaviManager.getInstance();
        // getSdcardDir returns null when external storage is not mounted, and that null is passed
        // to initEngine as is; the auth listener logs only the message string of the result.
        mBaiduNaviManager.initEngine(activity, getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
                    @Override
                    public void onAuthResult(int i, String s) {
                        DebugUtil.o(s);
                    }
                });
    }

    /**
     * Returns the external storage root path only when its state equals MEDIA_MOUNTED, compared
     * ignoring case, and null otherwise.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            DebugUtil.o(Environment.getExternalStorageDirectory().toString());
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * @param start_lon
     * @param start_lat
     * @param start_address
     * @param end_lon
     * @param end_lat
     * @param end_address
     * @param context
     */
    public void launchNavigator(double start_lon, double start_lat, String start_address, double end_lon, double end_lat, String end_address, final Context context) {
        // Both points are built longitude first, then latitude, and tagged as BD09_MC coordinates,
        // so callers must pass values already in that system.
        BNaviPoint endPoint = new BNaviPoint(end_lon, end_lat, end_address, BNaviPoint.CoordinateType.BD09_MC);
        BNaviPoint startPoint = new BNaviPoint(start_lon, start_lat, start_address, BNaviPoint.CoordinateType.BD09_MC);

        // context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        mBaiduNaviManager.launchNavigator((Activity) context, startPoint, endPoint, 1,
                true, 1, new BaiduNaviManager.OnStartNavigationListener() {
                    // 跳转监听
                    @Override
                    public void onJumpToNavigator(Bundle configParams) {
                        DebugUtil.o("onJumpToNavigator");
                        // The configuration bundle from the SDK is copied into the intent extras
                        // so BNavigatorActivity receives it.
                        Intent intent = new Intent(context, BNavigatorActivity.class);
                        intent.putExtras(configParams);
                        context.startActivity(intent);

                    }

                    // Left empty, so nothing happens when the SDK asks to jump to its downloader.
                    @Override
                    public void onJumpToDownloader() {
                    }
                });
    }

    /**
     * Same launch as the coordinate overload but with ready-made points; it logs whether each
     * point is null, then passes both on unchanged.
     */
    public void launchNavigator(BNaviPoint startPoint, BNaviPoint endPoint, final Context context) {
        DebugUtil.e((startPoint == null) + "");
        DebugUtil.e((endPoint == null) + "");
        mBaiduNaviManager.launchNavigator((Activity) context, startPoint, endPoint, 1,
                true, 1, new BaiduNaviManager.OnStartNavigationListener() {
                    // 跳转监听
                    @Override
                    public void onJumpToNavigator(Bundle configParams) {
                        DebugUtil.o("onJumpToNavigator");
                        Intent intent = new Intent(context, BNavigatorActivity.class);
                        intent.putExtras(configParams);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onJumpToDownloader() {
                    }
                });
    }

}
