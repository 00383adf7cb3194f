package com.norberen.jiayu.activity.map;

import java.io.Serializable;

/**
 * A row of the server's reply, as Gson reads it; keys as the server names them.
 */
public class MapMerchantInfo implements Serializable {
	private String id;
	private String header;
	private String merchant_name;
	private String comment_star;
	private String comment_count;
	private String latitude;
	private String longitude;
	private String address;

	public String getId() {
		return id;
	}

	public String getHeader() {
		return header;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getComment_star() {
		return comment_star;
	}

	public String getComment_count() {
		return comment_count;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}
}
