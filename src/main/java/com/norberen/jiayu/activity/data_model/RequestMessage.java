package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class RequestMessage {
	private String demand_id;
	private String merchant_id;

	public String getDemand_id() {
		return demand_id;
	}

	public String getMerchant_id() {
		return merchant_id;
	}
}
