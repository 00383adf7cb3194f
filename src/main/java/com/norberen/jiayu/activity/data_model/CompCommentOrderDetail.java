/*
 * Gathers the data for one order's detail: String fields for order number, price, times, status,
 * remarks and comments, two nested comment objects, and a list of service items. The fields can be
 * used directly or through getters and setters, which store and return references unchanged. The
 * String fields and both comment objects start as null. The item list starts as an empty
 * ArrayList, so a new object can be iterated without a null check until setItemList is given null.
 */
package com.norberen.jiayu.activity.data_model;

import java.util.ArrayList;
import java.util.List;

public class CompCommentOrderDetail {
public String header;
public String order_no;
public String cart_model;
public String total_price;
public String addtime;
/**
 * The pictures arrive here as a single String. PicsList in this package offers hdUrls and toPhotos
 * to turn picture text into a comma-joined address string and then into photo entries.
 */
public String pics;
/**
 * member_comment and merchant_comment are kept as text alongside the structured memberComment and
 * merchantComment objects. Nothing here keeps the text and object forms in step, so setting one
 * leaves the other unchanged.
 */
public String member_comment;
public String type;
public String merchant_comment;
public String merchant_name;
public String fail_content;
public String tel;
public String status;
public String total_time;
public String system_user_id;
public String reach_time;
public String merchant_remark;
public String member_remark;
private OrderMerchantComment merchantComment;
private OrderMemberComment memberComment;
private List<PicsList> piclist =new ArrayList<PicsList>();
/**
 * The list starts empty rather than null. getItemList returns this same list, not a copy, so items
 * a caller adds show up here, and setItemList replaces the reference outright.
 */
private List<OrderServiceItem> itemList = new ArrayList<OrderServiceItem>();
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

public List<OrderServiceItem> getItemList() {
	return itemList;
}
public void setItemList(List<OrderServiceItem> itemList) {
	this.itemList = itemList;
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
public OrderMerchantComment getMerchantComment() {
	return merchantComment;
}
public void setMerchantComment(OrderMerchantComment merchantComment) {
	this.merchantComment = merchantComment;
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
public OrderMemberComment getMemberComment() {
	return memberComment;
}
public void setMemberComment(OrderMemberComment memberComment) {
	this.memberComment = memberComment;
}


}
