/*
 * Carries the trade fields plus an int status and a detail_data string, and parses itself from
 * JSON text with a fresh Gson instance.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

public class TradeModelDetail
{
    public int status;
    public String detail_data;
    public String trade_type;
    public String id;
    public String price;
    public String addtime;
    public String resource_type;
    public static TradeModelDetail fromJsonModel(String jsonObject) {
        Gson gs = new Gson();
        return gs.fromJson(jsonObject, TradeModelDetail.class);
    }

    /**
     * Inner holder that pairs an addtime string with an int type.
     */
    public class Type{
        public String addtime;
        public int type;
    }
}
