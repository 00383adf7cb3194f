package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class NearListInfo {
	private String id;
	private String system_user_id;
	private String header;
	private String name;
	private String content;
	private String distance;
	private String addtime;
	private String pics;
	private String comment_count;

	public String getId() {
		return id;
	}

	public String getSystem_user_id() {
		return system_user_id;
	}

	public String getHeader() {
		return header;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getDistance() {
		return distance;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getPics() {
		return pics;
	}

	public String getComment_count() {
		return comment_count;
	}
}
