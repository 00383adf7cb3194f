/*
 * One answer to a question as the server sends it: its author, text, like count and flags, and the
 * replies under it. Gson fills each field from the key of the same name. Every value arrives as a
 * string, counts included, so a screen must parse laud_count before doing arithmetic on it.
 */
package com.norberen.jiayu.activity.data_model;

import java.util.List;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class SomeOneAnswer {
	private String id;
	private String header;
	private String name;
	private String system_user_id;
	private String addtime;
	private String reply_content;
	private String laud_count;
	private String is_laud;
	private String is_collect;
	private List<SomeOneAnswerReply> replyList;

	public String getId() {
		return id;
	}

	public String getHeader() {
		return header;
	}

	public String getName() {
		return name;
	}

	public String getSystem_user_id() {
		return system_user_id;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getReply_content() {
		return reply_content;
	}

	public String getLaud_count() {
		return laud_count;
	}

	/**
	 * Overwrites the server's count in this row only; nothing is sent anywhere.
	 */
	public void setLaud_count(String laud_count) {
		this.laud_count = laud_count;
	}

	public String getIs_laud() {
		return is_laud;
	}

	public String getIs_collect() {
		return is_collect;
	}

	public List<SomeOneAnswerReply> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<SomeOneAnswerReply> replyList) {
		this.replyList = replyList;
	}
}
