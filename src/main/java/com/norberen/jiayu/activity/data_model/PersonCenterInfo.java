package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class PersonCenterInfo {
	private String nick_name;
	private String header;
	private String system_user_id;

	public String getNick_name() {
		return nick_name;
	}

	public String getHeader() {
		return header;
	}

	public String getSystem_user_id() {
		return system_user_id;
	}
}
