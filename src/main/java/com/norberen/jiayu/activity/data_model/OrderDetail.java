/*
 * Carries one order's details: String fields for order number, car model, price, times, status,
 * remarks and comments, plus a picture list and a service item list. The accessors store and
 * return references as given, with no copying or validation. Both lists start as empty ArrayLists,
 * so a new object can be looped over without a null check, while every String field starts as
 * null.
 */
package com.norberen.jiayu.activity.data_model;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 *
 */
public class OrderDetail {
public String header;
public String order_no;
public String cart_model;
public String total_price;
public String addtime;
/**
 * pics holds picture text separately from piclist. Nothing here fills one from the other, so a
 * caller reading pictures must know which one the source filled.
 */
public String pics;
/**
 * The comments come in pairs: member_comment with member_comment_info, and merchant_comment with
 * merchant_comment_info. Each is an independent String, and setting one leaves its partner
 * unchanged.
 */
public String member_comment;
public String member_comment_info;
public String type;
public String merchant_comment;
public String merchant_comment_info;
public String merchant_name;
public String fail_content;
public String tel;
/**
 * status is text, so comparisons must use equals rather than ==.
 */
public String status;
public String total_time;
public String system_user_id;
public String reach_time;
public String merchant_remark;
public String member_remark;
/**
 * getPiclist returns this same list rather than a copy, so a caller that adds or removes entries
 * changes this object. After setPiclist(null), later reads return null.
 */
private List<PicsList> piclist =new ArrayList<PicsList>();
/**
 * CompCommentOrderDetail names its service items itemList, while this class uses serviceList. Both
 * lists start empty.
 */
private List<OrderServiceItem> serviceList = new ArrayList<OrderServiceItem>();
public String getSystem_user_id() {
	return system_user_id;
}
public void setSystem_user_id(String system_user_id) {
	this.system_user_id = system_user_id;
}
public String getTotal_time() {
	return total_time;
}
public void setTotal_time(String total_time) {
	this.total_time = total_time;
}
public String getMember_remark() {
	return member_remark;
}
public void setMember_remark(String member_remark) {
	this.member_remark = member_remark;
}
public String getMerchant_remark() {
	return merchant_remark;
}
public void setMerchant_remark(String merchant_remark) {
	this.merchant_remark = merchant_remark;
}
public String getStatus() {
	return status;
}
public void setStatus(String status) {
	this.status = status;
}
public String getTel() {
	return tel;
}
public void setTel(String tel) {
	this.tel = tel;
}
public String getFail_content() {
	return fail_content;
}
public void setFail_content(String fail_content) {
	this.fail_content = fail_content;
}
public String getMerchant_name() {
	return merchant_name;
}
public void setMerchant_name(String merchant_name) {
	this.merchant_name = merchant_name;
}

public String getMerchant_comment() {
	return merchant_comment;
}
public void setMerchant_comment(String merchant_comment) {
	this.merchant_comment = merchant_comment;
}
public String getType() {
	return type;
}
public void setType(String type) {
	this.type = type;
}
public String getTotal_price() {
	return total_price;
}
public void setTotal_price(String total_price) {
	this.total_price = total_price;
}
public String getCart_model() {
	return cart_model;
}
public void setCart_model(String cart_model) {
	this.cart_model = cart_model;
}
public String getHeader() {
	return header;
}
public void setHeader(String header) {
	this.header = header;
}
public String getOrder_no() {
	return order_no;
}
public void setOrder_no(String order_no) {
	this.order_no = order_no;
}
public String getMerchant_comment_info() {
	return merchant_comment_info;
}
public void setMerchant_comment_info(String merchant_comment_info) {
	this.merchant_comment_info = merchant_comment_info;
}
public String getReach_time() {
	return reach_time;
}
public void setReach_time(String reach_time) {
	this.reach_time = reach_time;
}
public String getPics() {
	return pics;
}
public void setPics(String pics) {
	this.pics = pics;
}
public String getAddtime() {
	return addtime;
}
public void setAddtime(String addtime) {
	this.addtime = addtime;
}
public String getMember_comment() {
	return member_comment;
}
public void setMember_comment(String member_comment) {
	this.member_comment = member_comment;
}
public String getMember_comment_info() {
	return member_comment_info;
}
public void setMember_comment_info(String member_comment_info) {
	this.member_comment_info = member_comment_info;
}
public List<OrderServiceItem> getServiceList() {
	return serviceList;
}
public void setServiceList(List<OrderServiceItem> serviceList) {
	this.serviceList = serviceList;
}
public List<PicsList> getPiclist() {
	return piclist;
}
public void setPiclist(List<PicsList> piclist) {
	this.piclist = piclist;
}

}
