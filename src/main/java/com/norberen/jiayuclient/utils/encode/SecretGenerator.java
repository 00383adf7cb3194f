package com.norberen.jiayuclient.utils.encode;

import com.norberen.jiayuclient.utils.MD5;

import java.util.Map;
import java.util.TreeMap;

public class SecretGenerator {
    private static final String SECRET_KEY = "jiayu";

    /**
     * The request's "sign": MD5 of its parameters sorted by name, as "k=v&", followed by the key.
     */
    public static String getSecretKey(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append(SECRET_KEY);
        return MD5.getMessageDigest(sb.toString().getBytes());
    }
}
