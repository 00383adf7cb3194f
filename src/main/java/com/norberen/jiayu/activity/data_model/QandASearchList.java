package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class QandASearchList {
	private String id;
	private String title;
	private String attention;
	private String answer_num;
	private String last_answer;
	private SearchListInfo searchInfo;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAttention() {
		return attention;
	}

	public String getAnswer_num() {
		return answer_num;
	}

	public String getLast_answer() {
		return last_answer;
	}

	public SearchListInfo getSearchInfo() {
		return searchInfo;
	}

	public void setSearchInfo(SearchListInfo searchInfo) {
		this.searchInfo = searchInfo;
	}
}
