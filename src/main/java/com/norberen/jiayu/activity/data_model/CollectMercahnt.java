package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class CollectMercahnt {
	private String merchant_id;
	private String merchant_name;
	private String header;
	private String area_name;
	private String distance;
	private String service_name;

	public String getMerchant_id() {
		return merchant_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getHeader() {
		return header;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getDistance() {
		return distance;
	}

	public String getService_name() {
		return service_name;
	}
}
