/*
 * Holds a merchant's profile: contact details, business hours, amenity flags, city and area,
 * coordinates and pictures. Every value except pics is a string, so the enable flags and
 * coordinates must be compared or parsed by the caller.
 */
package com.norberen.jiayuclient.persistence;

import java.util.List;

public class CompanyInfoModel {
	public String merchant_id;
	public String merchant_name;
	public String header;//头像
	public String contact;//联系人
	public String tel;//联系人电话
	public String address;//地址
	public String intro;//简介
	public String business_time;//营业时间
	public String wifi_enable;//是否有wifi
	public String lounge_enable;//是否有休闲区
	public String card_enable;//是否可以刷卡
	public String city_name;//城市
	public String area_name;//区域
	public List<PictureItemModel> pics;//图片
    public String is_collect;
    public String longitude;
    public String latitude;
    public String distance;
	/**
	 * Builds a single-line description. pics is rendered by the list's own toString, which calls
	 * toString on each element.
	 */
	@Override
	public String toString() {
		return "CompanyInfoModel{" +
				"pics=" + pics +
				", merchant_id='" + merchant_id + '\'' +
				", member_session_id='" + merchant_name + '\'' +
				", header='" + header + '\'' +
				", contact='" + contact + '\'' +
				", tel='" + tel + '\'' +
				", address='" + address + '\'' +
				", intro='" + intro + '\'' +
				", business_time='" + business_time + '\'' +
				", wifi_enable='" + wifi_enable + '\'' +
				", lounge_enable='" + lounge_enable + '\'' +
				", card_enable='" + card_enable + '\'' +
				", city_name='" + city_name + '\'' +
				", area_name='" + area_name + '\'' +
				", longitude='" + longitude + '\'' +
				", latitude='" + latitude + '\'' +
				'}';
	}
}
