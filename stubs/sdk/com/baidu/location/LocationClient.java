/*
 * Stand-in for the Baidu location SDK, which can't be had: every start() (and every
 * requestLocation() while started) posts one fix to the main thread for the registered listeners.
 * The fix is the point the Java system property jiayu.location names, as
 * "lat,lon,city,province,cityCode" (missing parts keep the default's), by default Hangzhou, a city
 * the backend replacement serves.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String DEFAULT_FIX = "30.2741,120.1551,杭州市,浙江省,1326";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** The options change nothing here: every fix is the configured point. */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        postFix();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) {
            postFix();
        }
    }

    private void postFix() {
        String[] fix = DEFAULT_FIX.split(",");
        String[] given = System.getProperty("jiayu.location", DEFAULT_FIX).split(",");
        System.arraycopy(given, 0, fix, 0, Math.min(given.length, fix.length));
        final BDLocation location = new BDLocation(Double.parseDouble(fix[0].trim()),
                Double.parseDouble(fix[1].trim()), fix[2].trim(), fix[3].trim(), fix[4].trim());
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
