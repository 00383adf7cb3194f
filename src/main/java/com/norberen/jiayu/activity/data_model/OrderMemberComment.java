/*
 * Holds a member's comment on an order: the author's header and nick name, the time, pictures,
 * text and three rating values. All are public String fields with plain accessors, each null until
 * set.
 */
package com.norberen.jiayu.activity.data_model;

public class OrderMemberComment {
	public String header;
	public String nick_name;
	public String addtime;
	public String pics;
	/**
	 * The comment text is named desc here. OrderDetail keeps comment text in member_comment_info,
	 * and CompCommentOrderDetail nests this whole class as memberComment.
	 */
	public String desc;
	/**
	 * The three ratings are text, so numeric use needs parsing, which throws on null or
	 * non-numeric input.
	 */
	public String service_quality;
	public String merchant_setting;
	public String service_attitude;
	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getService_attitude() {
		return service_attitude;
	}

	public void setService_attitude(String service_attitude) {
		this.service_attitude = service_attitude;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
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
	public String getMerchant_setting() {
		return merchant_setting;
	}
	public void setMerchant_setting(String merchant_setting) {
		this.merchant_setting = merchant_setting;
	}
	
}
