package com.norberen.jiayu.activity.data_model;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class NeedsDetailList {
	private String car_model;
	private String title;
	private String reach_time;
	private String description;
	private String pics;

	public String getCar_model() {
		return car_model;
	}

	public String getTitle() {
		return title;
	}

	public String getReach_time() {
		return reach_time;
	}

	public String getDescription() {
		return description;
	}

	public String getPics() {
		return pics;
	}
}
