/*
 * Describes one merchant in full: contact, address, business hours, ratings, comment count and map
 * position. The fields are public and also have getters and setters that apply no checks. All are
 * Strings and start as null, except is_collect, an int that starts at 0.
 */
package com.norberen.jiayu.activity.data_model;

public class MerchantDetail {
public String merchant_setting;
public String tel;
public String merchant_name;
public String header;
public String pics;
/**
 * This is the only numeric field, so it can be compared directly, and getIs_collect and
 * setIs_collect use int to match.
 */
public int is_collect;
public String contact;
public String intro;
public String business_time;
/**
 * The ratings service_attitude, service_quality and merchant_setting are Strings too. The same
 * three names also appear in OrderMemberComment and SimpleMerchantDetail.
 */
public String service_attitude;
public String service_quality;
public String address;
public String comment_count;
/**
 * Latitude and longitude are text, so placing the merchant on a map means parsing each with
 * Double.parseDouble. That call throws if the field is null or not a number.
 */
public String latitude;
public String longitude;
public String wifi_enable;
public String merchant_id;
public String getComment_count() {
	return comment_count;
}
public void setComment_count(String comment_count) {
	this.comment_count = comment_count;
}
public String getWifi_enable() {
	return wifi_enable;
}
public void setWifi_enable(String wifi_enable) {
	this.wifi_enable = wifi_enable;
}
public String getTel() {
	return tel;
}
public void setTel(String tel) {
	this.tel = tel;
}
public String getMerchant_name() {
	return merchant_name;
}
public void setMerchant_name(String merchant_name) {
	this.merchant_name = merchant_name;
}
public String getContact() {
	return contact;
}
public void setContact(String contact) {
	this.contact = contact;
}
public String getIntro() {
	return intro;
}
public void setIntro(String intro) {
	this.intro = intro;
}
public String getHeader() {
	return header;
}
public void setHeader(String header) {
	this.header = header;
}
public String getService_quality() {
	return service_quality;
}
public void setService_quality(String service_quality) {
	this.service_quality = service_quality;
}
public String getBusiness_time() {
	return business_time;
}
public void setBusiness_time(String business_time) {
	this.business_time = business_time;
}
public int getIs_collect() {
	return is_collect;
}
public void setIs_collect(int is_collect) {
	this.is_collect = is_collect;
}
public String getPics() {
	return pics;
}
public void setPics(String pics) {
	this.pics = pics;
}
public String getService_attitude() {
	return service_attitude;
}
public void setService_attitude(String service_attitude) {
	this.service_attitude = service_attitude;
}
public String getAddress() {
	return address;
}
public void setAddress(String address) {
	this.address = address;
}
public String getLongitude() {
	return longitude;
}
public void setLongitude(String longitude) {
	this.longitude = longitude;
}
public String getLatitude() {
	return latitude;
}
public void setLatitude(String latitude) {
	this.latitude = latitude;
}
public String getMerchant_setting() {
	return merchant_setting;
}
public void setMerchant_setting(String merchant_setting) {
	this.merchant_setting = merchant_setting;
}
public String getMerchant_id() {
	return merchant_id;
}
public void setMerchant_id(String merchant_id) {
	this.merchant_id = merchant_id;
}


}
