/*
 * Holds one banner's url, title and dir_url strings.
 */
package com.norberen.jiayuclient.persistence;

/**广告Banner数据结构*/
public class BannerModel {

	public String url;
	public String title;
	public String dir_url;
}
