package com.norberen.jiayu.activity.data_model;

import java.io.Serializable;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class MerchantServiceItem implements Serializable {
	private String id;
	private String name;
	private String price;
	private String timeout;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getTimeout() {
		return timeout;
	}
}
