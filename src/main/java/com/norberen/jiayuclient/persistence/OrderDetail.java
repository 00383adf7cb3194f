/*
 * Holds one order in full, parsed from JSON by Gson: subject items, gift items, prices, payment
 * type, merchant contact and location, plus the shared demand fields. Prices are doubles, while
 * times, coordinates, status and distance stay strings.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class OrderDetail implements Serializable {
    public String id;
    public String order_no;
    //描述
    public String description;
    public List<SubjectCategoryModel.SubjectCategoryItemModel> list;
    public String header;

    public double total_price;//总价格
    public String total_time;//总工时
    public String pay_type;//支付方式
    public String merchant_id;
    public String merchant_name;
    public String remark;//导航留言
    public String tel;
    public String address;//地址
    public String longitude;
    public String latitude;
	public String distance;//距离
    //赠送
    public int gift_count;
    /**
     * real_price and last_price default to 0.0 when absent from the JSON.
     */
    public double real_price;
    public double last_price;
    //payment page
    public MerchantModel merchant_info;
    public String addtime;//订单时间
    public List<SubjectCategoryModel.SubjectCategoryItemModel> gift;
    public String status;
    public String system_user_id;

    //以下是公用到的数据部分
    public String cart;
    public String service_name;
    public String member_remark;
    public String merchant_remark;
    public String member_comment;
    public String demand_id;
    public String reach_time;
    public List<PictureItemModel> pics;
    public String city_name;
    public String area_name;
    public String type;//用车主还是商家
    public String voice_second;//录音时长
    public String demand_status;
    /**
     * Returns null for null or empty input.
     */
    public static OrderDetail fromJsonModel(String jsonObject) {
        return new Gson().fromJson(jsonObject, OrderDetail.class);
    }
}
