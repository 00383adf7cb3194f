package com.norberen.jiayu.activity.data_model;

import java.util.List;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class ReleasedDemandDoList {
	private String id;
	private String title;
	private String addtime;
	private String child_count;
	private String child;
	private List<DoListChild> childlist;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getChild_count() {
		return child_count;
	}

	public String getChild() {
		return child;
	}

	public List<DoListChild> getChildlist() {
		return childlist;
	}

	public void setChildlist(List<DoListChild> childlist) {
		this.childlist = childlist;
	}
}
