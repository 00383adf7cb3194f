/*
 * Serializable goods item with name, intro, price as a double, a checked flag and server_id.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;

public class GoodsItemModel implements Serializable{
	public String name;
	public String intro;
	public double price;
	public boolean checked;
	public String server_id;
}
