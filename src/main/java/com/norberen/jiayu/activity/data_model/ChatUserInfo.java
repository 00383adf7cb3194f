package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class ChatUserInfo {
	private String name;
	private String header;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
