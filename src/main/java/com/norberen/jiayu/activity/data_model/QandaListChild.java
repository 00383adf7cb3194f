/*
 * Holds one reply to a question, filled by Gson. info can also be set later, so nested replies can
 * be attached after parsing.
 */
package com.norberen.jiayu.activity.data_model;

import java.util.List;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class QandaListChild {
	private String id;
	private String issue_id;
	private String header;
	private String system_user_id;
	private String name;
	private String reply_content;
	private String laud_count;
	private String addtime;
	/**
	 * child is kept as a string, while info holds the nested replies as typed objects.
	 */
	private String child;
	private List<QandaChildInfo> info;

	public String getId() {
		return id;
	}

	public String getIssue_id() {
		return issue_id;
	}

	public String getHeader() {
		return header;
	}

	public String getSystem_user_id() {
		return system_user_id;
	}

	public String getName() {
		return name;
	}

	public String getReply_content() {
		return reply_content;
	}

	public String getLaud_count() {
		return laud_count;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getChild() {
		return child;
	}

	public List<QandaChildInfo> getInfo() {
		return info;
	}

	public void setInfo(List<QandaChildInfo> info) {
		this.info = info;
	}
}
