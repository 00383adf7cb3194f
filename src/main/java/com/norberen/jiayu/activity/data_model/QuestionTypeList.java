package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them. Rows with the
 * same id are equal: a question fetched again (a page loaded again) is the same question.
 */
public class QuestionTypeList {
	private String id;
	private String header;
	private String name;
	private String system_user_id;
	private String title;
	private String answer_num;
	private String addtime;
	private String pidname;
	private String pics;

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

	public String getTitle() {
		return title;
	}

	public String getAnswer_num() {
		return answer_num;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getPidname() {
		return pidname;
	}

	public String getPics() {
		return pics;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QuestionTypeList && id != null && id.equals(((QuestionTypeList) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
