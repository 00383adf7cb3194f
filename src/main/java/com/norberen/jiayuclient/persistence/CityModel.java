/*
 * Serializable holder for a city's id, name and city string.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;

public class CityModel implements Serializable{
	public String id;
	public String name;
	public String city;
}
