/*
 * Serializable order row parsed from JSON by Gson, with status, time, price, service, subject and
 * gift info, and remarks.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class OrderModel implements Serializable{
    public String id;
    public String order_no;
    /**状态(0：进行中，1：已完成，2：以取消)*/
    public String status;//0进行中 1完成 2取消

    public String addtime;//订单时间
    public String total_time;
    public String total_price;
    public String service_name;
    public String header;
    public String nick_name;
    public List<SubjectCategoryModel.SubjectCategoryItemModel> list;
    //赠送
    public int gift_count;
    public String pay_type;

    public String merchant_name;
    public String merchant_remark;
    public String member_remark;

    public String type;

    public String member_comment;
    public String reach_time;//到店时间
    public String cart;//车型
    public String btn;//"undone/done"
    /**
     * Returns null for null or empty input. total_price stays a string, while gift_count is an
     * int.
     */
    public static OrderModel fromJsonModel(String jsonObject){
        return new Gson().fromJson(jsonObject,OrderModel.class);
    }
}
