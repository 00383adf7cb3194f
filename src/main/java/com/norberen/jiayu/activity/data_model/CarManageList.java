/*
 * Holds one row of a car list in seven String fields. The fields are public and mirrored by plain
 * getters and setters that apply no checks, and each is null until set.
 */
package com.norberen.jiayu.activity.data_model;

public class CarManageList {
public String cart_id;
public String cart_model;
public String icon;
/**
 * This value is a String like the rest, so any test of whether a car is the default must compare
 * text rather than a boolean. It starts null, and such a test must handle that.
 */
public String default_cart;
public String brand_name;
public String car_number;
public String frame_number;
public String getCart_id() {
	return cart_id;
}
public void setCart_id(String cart_id) {
	this.cart_id = cart_id;
}
public String getIcon() {
	return icon;
}
public void setIcon(String icon) {
	this.icon = icon;
}
public String getCart_model() {
	return cart_model;
}
public void setCart_model(String cart_model) {
	this.cart_model = cart_model;
}
public String getDefault_cart() {
	return default_cart;
}
public void setDefault_cart(String default_cart) {
	this.default_cart = default_cart;
}
public String getBrand_name() {
	return brand_name;
}
public void setBrand_name(String brand_name) {
	this.brand_name = brand_name;
}
public String getCar_number() {
	return car_number;
}
public void setCar_number(String car_number) {
	this.car_number = car_number;
}
public String getFrame_number() {
	return frame_number;
}
public void setFrame_number(String frame_number) {
	this.frame_number = frame_number;
}

}
