package com.norberen.jiayuclient.controller;

import com.norberen.jiayuclient.core.JiaYuConstance;
import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.network.JiaYuServerUrl;

import java.util.HashMap;
import java.util.Map;

public class VersionController {
    private static VersionController mInstance;

    private VersionController() {
    }

    public static VersionController getInstance() {
        if (mInstance == null) {
            mInstance = new VersionController();
        }
        return mInstance;
    }

    /**
     * The newest version of the app on the server, as a VersionModel in the response.
     */
    public JiaYuHttpResponse getVersionCode(int versionCode, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("version_code", String.valueOf(versionCode));
        params.put("device", "android");
        params.put("type", type);
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.VERSION_CONFIG, params, null);
    }

    /**
     * Downloads the installation file into the download cache and returns its path.
     */
    public String downloadApk(String url) {
        return JiaYuHttpClient.downloadFile(url, JiaYuConstance.CACHE_DIR_DOWNLOAD);
    }
}
