package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class MessageAnswerList {
	private String id;
	private String issue_id;
	private String header;
	private String type;
	private String send_name;
	private String revice_name;
	private String msg;

	public String getId() {
		return id;
	}

	public String getIssue_id() {
		return issue_id;
	}

	public String getHeader() {
		return header;
	}

	public String getType() {
		return type;
	}

	public String getSend_name() {
		return send_name;
	}

	public String getRevice_name() {
		return revice_name;
	}

	public String getMsg() {
		return msg;
	}
}
