package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class PersonalQuestion {
	private String id;
	private String title;
	private String addtime;
	private String attention;
	private String answer_num;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getAttention() {
		return attention;
	}

	public String getAnswer_num() {
		return answer_num;
	}
}
