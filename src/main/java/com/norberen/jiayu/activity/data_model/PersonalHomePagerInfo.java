/*
 * Holds the data of one user's home page: header, ids, display name, background, counts of fans,
 * attention, likes and collections, and the values is_chat and is_attention. All are public String
 * fields with plain getters and setters.
 */
package com.norberen.jiayu.activity.data_model;

public class PersonalHomePagerInfo {

    public String header;
    public String system_user_id;
    public String id;
    /**
     * is_chat and is_attention are Strings rather than booleans, so a check must compare text with
     * equals. Both start as null, and such a check must handle that.
     */
    public String is_chat;
    public String background;//背景
    public String name;//昵称
    /**
     * The counts are text too. To add or compare them, parse them with Integer.parseInt, which
     * throws NumberFormatException on null or non-numeric values.
     */
    public String fans_count;//粉丝数
    public String attention_count;//关注数
    public String laud_count;//收到点赞数
    public String collect_count;//收藏数
    public String is_attention;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIs_chat() {
		return is_chat;
	}
	public void setIs_chat(String is_chat) {
		this.is_chat = is_chat;
	}
	public String getFans_count() {
		return fans_count;
	}
	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}
	public String getAttention_count() {
		return attention_count;
	}
	public void setAttention_count(String attention_count) {
		this.attention_count = attention_count;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getLaud_count() {
		return laud_count;
	}
	public void setLaud_count(String laud_count) {
		this.laud_count = laud_count;
	}
	public String getCollect_count() {
		return collect_count;
	}
	public void setCollect_count(String collect_count) {
		this.collect_count = collect_count;
	}
	public String getIs_attention() {
		return is_attention;
	}
	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getSystem_user_id() {
		return system_user_id;
	}
	public void setSystem_user_id(String system_user_id) {
		this.system_user_id = system_user_id;
	}
	

}
