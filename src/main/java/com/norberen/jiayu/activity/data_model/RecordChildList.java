package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class RecordChildList {
	private String header;
	private String merchant_name;
	private String order_no;
	private String addtime;
	private String service_name;
	private String total_price;

	public String getHeader() {
		return header;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getService_name() {
		return service_name;
	}

	public String getTotal_price() {
		return total_price;
	}
}
