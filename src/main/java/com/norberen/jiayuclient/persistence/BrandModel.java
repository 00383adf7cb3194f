package com.norberen.jiayuclient.persistence;

/** 品牌 **/
public class BrandModel {
	/**
	 * Same fields as AutoBrandModel, but with no JSON factory.
	 */
	public String id;
	public String name;
	public String fletter; // 首字母
	public String icon; // 品牌icon
	public String pid; // 父ID
}
