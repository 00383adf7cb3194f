/*
 * Holds a located point: latitude and longitude as doubles, accuracy and direction as floats, and
 * address, city, city code and province. It is rebuilt from its JSON form with Gson.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

public class LocationModel {
	public double lat;
	public double lon;
	public float accuracy;
	public float direction;
	public String address;
    public String city;
    public String city_code;
    public String province;
	/**
	 * Returns null for null or empty input; missing numbers stay 0.
	 */
	public static LocationModel fromJsonModel(String loc) {
		return new Gson().fromJson(loc, LocationModel.class);
	}

	@Override
	public String toString() {
		return "LocationModel{" +
				"lat=" + lat +
				", lon=" + lon +
				", accuracy=" + accuracy +
				", direction=" + direction +
				", address='" + address + '\'' +
				", city='" + city + '\'' +
				", city_code='" + city_code + '\'' +
				", province='" + province + '\'' +
				'}';
	}
}
