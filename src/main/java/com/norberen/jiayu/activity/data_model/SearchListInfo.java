package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class SearchListInfo {
	private String reply_content;
	private String name;
	private String addtime;
	private String laud_count;

	public String getReply_content() {
		return reply_content;
	}

	public String getName() {
		return name;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getLaud_count() {
		return laud_count;
	}
}
