package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class PersonalDynamic {
	private String id;
	private String content;
	private String pics;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getPics() {
		return pics;
	}
}
