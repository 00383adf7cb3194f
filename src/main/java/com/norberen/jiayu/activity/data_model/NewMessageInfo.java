package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class NewMessageInfo {
	private String count;
	private String header;

	public String getCount() {
		return count;
	}

	public String getHeader() {
		return header;
	}
}
