package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class DetailInfoList {
	private String id;
	private String reply_name;
	private String pidname;
	private String reply_content;
	private String addtime;

	public String getId() {
		return id;
	}

	public String getReply_name() {
		return reply_name;
	}

	public String getPidname() {
		return pidname;
	}

	public String getReply_content() {
		return reply_content;
	}

	public String getAddtime() {
		return addtime;
	}
}
