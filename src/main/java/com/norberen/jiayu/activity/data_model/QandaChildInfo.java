package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class QandaChildInfo {
	private String name;
	private String pidname;
	private String reply_content;
	private String addtime;

	public String getName() {
		return name;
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
