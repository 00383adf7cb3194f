package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class PayListChild {
	private String name;
	private String price;
	private String time;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}
}
