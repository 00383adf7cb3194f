/*
 * Fetches home-screen banners for a city and the list of supported cities from the server, both
 * without a session id.
 */
package com.norberen.jiayuclient.controller;

import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;

import java.util.HashMap;
import java.util.Map;

public class HomeController {

    private static HomeController mInstance;

    private HomeController() {

    }

    public static HomeController getInstance() {
        if (mInstance == null) {
            mInstance = new HomeController();
        }
        return mInstance;
    }

    /**
     * position is fixed at 2 and device at android, so only cityId varies between calls.
     */
    public JiaYuHttpResponse getBannerSet(String cityId) {
        Map<String, String> params = new HashMap<>();
        params.put("position", String.valueOf(2));
        params.put("location", cityId);
        params.put("device", "android");

        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/Config/banner",
                params, null);
        return response;
    }


    /**
     * Sends an empty parameter map; the endpoint alone selects the data.
     */
    public JiaYuHttpResponse getSupportCity() {
        Map<String, String> params = new HashMap<>();

        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/City/support_city",
                params, null);
        return response;
    }
}
