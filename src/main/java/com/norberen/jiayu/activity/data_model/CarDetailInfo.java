/*
 * Holds one car's record as ten String fields. Each field is public and also has a matching getter
 * and setter that read or write it directly, with no checks or conversion. Every field starts as
 * null and stays null until set, so callers must handle null for any value the source did not
 * fill.
 */
package com.norberen.jiayu.activity.data_model;

public class CarDetailInfo {
	/**
	 * The identifier is spelled car_id here, while CarManageList keeps its identifier in cart_id.
	 * Code that moves data between the two classes has to map that name by hand, even though
	 * cart_model, car_number, frame_number and icon match in both.
	 */
	public String car_id;
	public String cart_model;
	public String brand_id;
	public String carsview_id;
	public String model_id;
	public String car_number;
	public String engine_number;
	public String frame_number;
	public String carttime;
	public String icon;
	public String getCar_id() {
		return car_id;
	}
	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
	public String getCart_model() {
		return cart_model;
	}
	public void setCart_model(String cart_model) {
		this.cart_model = cart_model;
	}
	public String getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
	public String getCarsview_id() {
		return carsview_id;
	}
	public void setCarsview_id(String carsview_id) {
		this.carsview_id = carsview_id;
	}
	public String getModel_id() {
		return model_id;
	}
	public void setModel_id(String model_id) {
		this.model_id = model_id;
	}
	public String getCar_number() {
		return car_number;
	}
	public void setCar_number(String car_number) {
		this.car_number = car_number;
	}
	public String getEngine_number() {
		return engine_number;
	}
	public void setEngine_number(String engine_number) {
		this.engine_number = engine_number;
	}
	public String getFrame_number() {
		return frame_number;
	}
	public void setFrame_number(String frame_number) {
		this.frame_number = frame_number;
	}
	public String getCarttime() {
		return carttime;
	}
	public void setCarttime(String carttime) {
		this.carttime = carttime;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	
}
