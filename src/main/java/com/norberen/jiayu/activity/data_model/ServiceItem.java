package com.norberen.jiayu.activity.data_model;

import java.util.List;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class ServiceItem {
	private String name;
	private String child;
	private List<ServiceItemChild> childList;

	public String getName() {
		return name;
	}

	public String getChild() {
		return child;
	}

	public List<ServiceItemChild> getChildList() {
		return childList;
	}

	public void setChildList(List<ServiceItemChild> childList) {
		this.childList = childList;
	}
}
