/*
 * Stand-in for the Baidu navigation SDK, which can't be had: no engine and no guidance. Init
 * reports success at once; launchNavigator hands the caller's points straight to the listener's
 * onJumpToNavigator, in a Bundle with the keys start_lat, start_lon, start_name, end_lat, end_lon
 * and end_name, so that the app's own navigator screen opens with them.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
    public interface OnStartNavigationListener {
        void onJumpToNavigator(Bundle configParams);

        void onJumpToDownloader();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener initListener,
            LBSAuthManagerListener authListener) {
        initListener.engineInitStart();
        initListener.engineInitSuccess();
        authListener.onAuthResult(0, "ok");
    }

    public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int calcMode, boolean realNavi,
            int strategy, OnStartNavigationListener listener) {
        launchNavigator(activity, start.latitude, start.longitude, start.name, end.latitude, end.longitude, end.name,
                calcMode, realNavi, strategy, listener);
    }

    public void launchNavigator(Activity activity, double startLat, double startLon, String startName, double endLat,
            double endLon, String endName, int calcMode, boolean realNavi, int strategy,
            OnStartNavigationListener listener) {
        Bundle route = new Bundle();
        route.putDouble("start_lat", startLat);
        route.putDouble("start_lon", startLon);
        route.putString("start_name", startName);
        route.putDouble("end_lat", endLat);
        route.putDouble("end_lon", endLon);
        route.putString("end_name", endName);
        listener.onJumpToNavigator(route);
    }
}
