package com.norberen.jiayu.activity.data_model;

import java.util.List;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class ItemsForSelecte {
	private String id;
	private String name;
	private List<ServiceItems> subItemList;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<ServiceItems> getSubItemList() {
		return subItemList;
	}
}
