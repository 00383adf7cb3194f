/*
 * Holds one merchant entry of a list, with price, time, distance and identity. All of these are
 * public String fields with plain getters and setters, each null until set.
 */
package com.norberen.jiayu.activity.data_model;

public class DoListChild {
public String total_price;
public String total_time;
public String header;
/**
 * Distance is stored as text, so entries must be parsed before they are sorted by it. A plain
 * string comparison would put "10" before "9".
 */
public String distance;
public String merchant_id;
public String merchant_name;
public String getTotal_price() {
	return total_price;
}
public void setTotal_price(String total_price) {
	this.total_price = total_price;
}
public String getTotal_time() {
	return total_time;
}
public void setTotal_time(String total_time) {
	this.total_time = total_time;
}
public String getMerchant_name() {
	return merchant_name;
}
public void setMerchant_name(String merchant_name) {
	this.merchant_name = merchant_name;
}
public String getHeader() {
	return header;
}
public void setHeader(String header) {
	this.header = header;
}
public String getMerchant_id() {
	return merchant_id;
}
public void setMerchant_id(String merchant_id) {
	this.merchant_id = merchant_id;
}
public String getDistance() {
	return distance;
}
public void setDistance(String distance) {
	this.distance = distance;
}


}
