/*
 * Holds one service demand's details for a car: brand and model, status code, text and voice
 * description, pictures, reach time and subject category items. It is parsed from JSON by Gson.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

import java.util.List;

public class DemandDetailModel {
	public String id;
	public String cart_id;
	public String view_name;
	public String car_brand;
	public String car_model;
	public String brand_name;
	public String brand_icon;
	public String demand_status;//需求状态（0：预约中，1：服务中，2：已完成，3：未完成，4，已评价，5：以删除，6：已跳过）
	public String description;//用户描述
	public List<PictureItemModel> pics;
	public String voice_second;//录音时长
	public String reach_time;
	public List<SubjectCategoryModel.SubjectCategoryItemModel> list;
	public static DemandDetailModel fromJson(String json){
		return new Gson().fromJson(json,DemandDetailModel.class);
	}
}
