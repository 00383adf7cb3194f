/*
 * Holds a payment detail reply as strings that Gson fills. It exposes only getters, so values are
 * read and never changed.
 */
package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class PayDetailList {
	private String car_model;
	private String reach_time;
	private String description;
	private String remark;
	private String total_price;
	private String total_time;
	private String pics;
	/**
	 * merchant_info and list are typed as String, so any parsing of their content is left to
	 * whoever reads them.
	 */
	private String merchant_info;
	private String list;

	public String getCar_model() {
		return car_model;
	}

	public String getReach_time() {
		return reach_time;
	}

	public String getDescription() {
		return description;
	}

	public String getRemark() {
		return remark;
	}

	public String getTotal_price() {
		return total_price;
	}

	public String getTotal_time() {
		return total_time;
	}

	public String getPics() {
		return pics;
	}

	public String getMerchant_info() {
		return merchant_info;
	}

	public String getList() {
		return list;
	}
}
