package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class SearcheFriends {
	private String jid;
	private String name;
	private String header;

	public String getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public String getHeader() {
		return header;
	}
}
