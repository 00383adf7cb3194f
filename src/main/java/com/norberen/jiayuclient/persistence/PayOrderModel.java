/*
 * Holds the data for paying an order: order number, merchant and service names, subject items,
 * coupon id, and real and reduced prices as doubles. It is parsed from JSON by Gson.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

import java.util.List;

public class PayOrderModel {

	public String order_no;
	public String merchant_name;
	public String service_name;

	public List<SubjectCategoryModel.SubjectCategoryItemModel> list;
	public String coupon_id;
	public double real_price;

    public double reduce_price;
	public static PayOrderModel fromJson(String json){
		return new Gson().fromJson(json,PayOrderModel.class);
	}
}
