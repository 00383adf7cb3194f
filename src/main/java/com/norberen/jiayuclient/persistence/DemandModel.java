/*
 * Serializable summary of one service demand shown as a list row, with merchant entries nested in
 * child and counts and status kept as strings.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;
import java.util.List;

public class DemandModel implements Serializable {
    /**
     * Defaults to false; parsing with Gson keeps this default when the JSON has no show_child key.
     */
    public boolean show_child = false;
    public String id;
    public String title;//服务内容
    public String car_brand;
    public String car_model;
    public String addtime;//时间
    public String child_count;//子内容数量（页面显示竞标中）
    public String is_bidding;//是否有报价
    public String demand_status;//需求状态（0：预约中，1：服务中，2：已完成，3：未完成，5：以删除，6：已跳过）
    public String reach_time;
    public List<DemandModelMerchant> child;
    /**
     * Holds one merchant's address, location, distance and total price and time, all as strings.
     */
    public class DemandModelMerchant implements Serializable{
        public String address;
        public String header;
        public String merchant_id;
        public String merchant_name;
        public String area_name;
        public String city_name;
        public String latitude;
        public String longitude;
        public String distance;
        public String total_price;
        public String total_time;
    }
}
