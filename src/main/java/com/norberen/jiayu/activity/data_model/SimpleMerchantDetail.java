/*
 * Holds a shorter merchant record than MerchantDetail: identity, phone, address, hours, ratings, a
 * star value and the comment count, but no coordinates, pictures or intro. The fields are public
 * with plain accessors. All are Strings starting as null, except is_collect, an int starting at 0.
 */
package com.norberen.jiayu.activity.data_model;

public class SimpleMerchantDetail {
public String merchant_setting;
public String tel;
public String merchant_name;
public String header;
/**
 * This is an int, as in MerchantDetail, so the two classes can exchange the value without parsing.
 */
public int is_collect;
public String merchant_id;
/**
 * star exists only in this class, not in MerchantDetail, so converting between the two classes
 * leaves nowhere to put it.
 */
public String star;
public String address;
public String service_quality;
public String business_time;
public String service_attitude;
public String comment_count;
public String getComment_count() {
	return comment_count;
}
public void setComment_count(String comment_count) {
	this.comment_count = comment_count;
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
public String getStar() {
	return star;
}
public void setStar(String star) {
	this.star = star;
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
}
