package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class MerDetailComment {
	private String header;
	private String nick_name;
	private String addtime;
	private String star;
	private String desc;
	private String pics;

	public String getHeader() {
		return header;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getStar() {
		return star;
	}

	public String getDesc() {
		return desc;
	}

	public String getPics() {
		return pics;
	}
}
