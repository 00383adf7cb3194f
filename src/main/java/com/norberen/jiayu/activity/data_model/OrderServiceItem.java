package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class OrderServiceItem {
	private String name;
	private String price;
	private String time;
	private int is_server;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}

	public int getIs_server() {
		return is_server;
	}
}
