/*
 * Serializable car record built from JSON by Gson. It carries brand and model ids and names, plate
 * and frame numbers, and the display model fields for vehicle data.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

import java.io.Serializable;

public class CarModel implements Serializable {
		public String brand_id;
	public String model_id;
	public String id;
	public String brand_name;
	public String model_name;
    public String icon;
	public String car_brand;
	public String car_model;
	public String car_number;
	public String car_id;
	//用车主 资料肯定要传的
	public String frame_number;//是 车架号，车辆资料
	public String cart_model;//否  车型，车辆资料
	/**
	 * Carries "0" or "1" as a string, not a boolean.
	 */
	public String default_cart;//否 是否将此车设为默认车，0不是，1是 ，车辆资料
	public String carsview_id;//否 展示型号id，展示型号资料
	public String view_name;//否 展示型号名称，展示型号资料
	/**
	 * Returns null for null or empty input; fields missing from the JSON stay null.
	 */
	public static CarModel fromJson(String json){
		return new Gson().fromJson(json,CarModel.class);
	}
}
