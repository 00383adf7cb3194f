package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class RecordInfoList {
	private String success;
	private String failed;
	private String honesty;
	private String list;

	public String getSuccess() {
		return success;
	}

	public String getFailed() {
		return failed;
	}

	public String getHonesty() {
		return honesty;
	}

	public String getList() {
		return list;
	}
}
