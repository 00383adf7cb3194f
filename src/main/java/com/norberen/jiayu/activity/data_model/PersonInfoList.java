package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class PersonInfoList {
	private String nick_name;
	private String gender;
	private String signature;
	private String driving_exp;
	private String header;

	public String getNick_name() {
		return nick_name;
	}

	public String getGender() {
		return gender;
	}

	public String getSignature() {
		return signature;
	}

	public String getDriving_exp() {
		return driving_exp;
	}

	public String getHeader() {
		return header;
	}
}
