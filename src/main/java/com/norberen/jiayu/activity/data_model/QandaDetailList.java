/*
 * Holds a question's detail reply, filled by Gson, with the asker, the title and the state flags.
 * Every field is read-only except childlist, which also has a setter.
 */
package com.norberen.jiayu.activity.data_model;

import java.util.List;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class QandaDetailList {
	private String header;
	private String name;
	private String addtime;
	private String title;
	private String category_name;
	private String attention;
	/**
	 * is_attention and is_answered are kept as strings, so callers compare them as text rather
	 * than as booleans.
	 */
	private String is_attention;
	private String is_answered;
	private String edit_answer;
	private String issue_id;
	private String system_user_id;
	private String pics;
	private String list;
	/**
	 * childlist holds the replies as typed objects, while list stays a plain string. setChildlist
	 * lets the replies be replaced after parsing.
	 */
	private List<QandaListChild> childlist;

	public String getHeader() {
		return header;
	}

	public String getName() {
		return name;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getTitle() {
		return title;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getAttention() {
		return attention;
	}

	public String getIs_attention() {
		return is_attention;
	}

	public String getIs_answered() {
		return is_answered;
	}

	public String getEdit_answer() {
		return edit_answer;
	}

	public String getIssue_id() {
		return issue_id;
	}

	public String getSystem_user_id() {
		return system_user_id;
	}

	public String getPics() {
		return pics;
	}

	public String getList() {
		return list;
	}

	public List<QandaListChild> getChildlist() {
		return childlist;
	}

	public void setChildlist(List<QandaListChild> childlist) {
		this.childlist = childlist;
	}
}
