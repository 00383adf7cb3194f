package com.norberen.jiayu.activity.data_model;

import java.util.List;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class MaintainRecord {
	private String addtime;
	private String km;
	private String child;
	private List<MaintainItem> maintainList;

	public String getAddtime() {
		return addtime;
	}

	public String getKm() {
		return km;
	}

	public String getChild() {
		return child;
	}

	public List<MaintainItem> getMaintainList() {
		return maintainList;
	}

	public void setMaintainList(List<MaintainItem> maintainList) {
		this.maintainList = maintainList;
	}
}
