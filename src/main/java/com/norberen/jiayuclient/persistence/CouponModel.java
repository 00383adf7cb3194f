/*
 * Serializable coupon with reduce_price and reach_price as doubles, begin and expire times, and a
 * status string, built from JSON by Gson.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

import java.io.Serializable;

public class CouponModel implements Serializable {
    public double reduce_price;
    public double reach_price;
    public String id;//member_coupon_id
    public String assign_merchant_name;
    public String assign_category_name;
    public String rule_name;
    public String begin_time;
    public String expire_time;
    public String status;//0未使用，1已使用，2已过期
    public String category_reverse;
    /**
     * Returns null for null or empty input; a missing price stays 0.0.
     */
    public static CouponModel fromJson(String json){
        return new Gson().fromJson(json,CouponModel.class);
    }
}
