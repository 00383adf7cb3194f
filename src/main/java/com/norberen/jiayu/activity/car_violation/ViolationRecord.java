package com.norberen.jiayu.activity.car_violation;

import java.util.List;

/**
 * A car's traffic violations, as the lookup answers them.
 */
public class ViolationRecord {
	private List<Item> historyList;

	/** One violation; status "N" is one not yet handled. */
	public static class Item {
		private String occur_date;
		private String occur_area;
		private String info;
		private String money;
		private String fen;
		private String status;

		public String getOccur_date() {
			return occur_date;
		}

		public String getOccur_area() {
			return occur_area;
		}

		public String getInfo() {
			return info;
		}

		public String getMoney() {
			return money;
		}

		public String getFen() {
			return fen;
		}

		public String getStatus() {
			return status;
		}
	}

	public List<Item> getHistoryList() {
		return historyList;
	}
}
