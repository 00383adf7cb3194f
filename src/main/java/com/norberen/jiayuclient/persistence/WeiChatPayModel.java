package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

/**
 * The unified order's prepay reply. Field names must match the JSON keys to bind.
 */
public class WeiChatPayModel {
    public String appid;
    public String mch_id;
    public String nonce_str;
    public String prepay_id;

    public static WeiChatPayModel fromJson(String json) {
        return new Gson().fromJson(json, WeiChatPayModel.class);
    }
}
