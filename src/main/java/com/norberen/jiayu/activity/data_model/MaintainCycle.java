package com.norberen.jiayu.activity.data_model;

import java.util.List;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class MaintainCycle {
	private String month;
	private String km;
	private String focus;
	private String desc;
	private List<MaintainItem> itemList;

	public String getMonth() {
		return month;
	}

	public String getKm() {
		return km;
	}

	public String getFocus() {
		return focus;
	}

	public String getDesc() {
		return desc;
	}

	public List<MaintainItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<MaintainItem> itemList) {
		this.itemList = itemList;
	}
}
