package com.norberen.jiayu.activity.data_model;

import java.io.Serializable;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class FriendsInfo implements Serializable {
	private String jid;
	private String name;
	private String header;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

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
