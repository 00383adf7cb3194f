/*
 * Holds the failure and success counts, the honesty score and an order list, parsed from JSON by
 * Gson. The counts are kept as strings.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

import java.util.List;

public class HonestyRecordModel {
    /**失败的次数*/
    public String failed;
    /**信用积分*/
    public String honesty;
    /**成功的次数*/
    public String success;
    /**订单列表*/
    public List<OrderModel> list;
    public static HonestyRecordModel fromJson(String json){
        return new Gson().fromJson(json,HonestyRecordModel.class);
    }
}
