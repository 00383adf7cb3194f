package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class CollectQuestion {
	private String problem_id;
	private String title;
	private String reply_content;
	private String laud_count;
	private String collect_count;

	public String getProblem_id() {
		return problem_id;
	}

	public String getTitle() {
		return title;
	}

	public String getReply_content() {
		return reply_content;
	}

	public String getLaud_count() {
		return laud_count;
	}

	public String getCollect_count() {
		return collect_count;
	}
}
