package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class ListMerchant {
	private String id;
	private String header;
	private String merchant_name;
	private String address;
	private String area_name;
	private String distance;

	public String getId() {
		return id;
	}

	public String getHeader() {
		return header;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getAddress() {
		return address;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getDistance() {
		return distance;
	}
}
