package com.norberen.jiayu.activity.data_model;

import java.util.List;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class MessageDetailInfo {
	private String header;
	private String name;
	private String addtime;
	private String content;
	private String system_user_id;
	private String pics;
	private List<DetailInfoList> childlist;

	public String getHeader() {
		return header;
	}

	public String getName() {
		return name;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getContent() {
		return content;
	}

	public String getSystem_user_id() {
		return system_user_id;
	}

	public String getPics() {
		return pics;
	}

	public List<DetailInfoList> getChildlist() {
		return childlist;
	}

	public void setChildlist(List<DetailInfoList> childlist) {
		this.childlist = childlist;
	}
}
