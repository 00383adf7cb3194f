/*
 * Holds one chat message behind private fields with getters and setters, including voice playback
 * state, duration, the owning host and the other side. Two accessor pairs, getMsgType/setMsgType
 * and isComMeg/setComMeg, both read and write the same isComMeg flag, which defaults to true.
 */
package com.norberen.jiayuclient.persistence;

public class ChatMsgModel {
	private int id;
	private String date;
	private String content;
	private int type;
	private boolean isChecked;//用于语音播放判断
	private int howLong;//语音的时长秒
	public ChatMsgModel() {
	}
	/**
	 * Sets the host, date, content and direction flag. id, type and otherSide keep their defaults,
	 * as do hasRead, isChecked and howLong, so they hold zero, null or false.
	 */
	public ChatMsgModel(String theHost, String date, String content,boolean isComMsg) {
		this.theHost = theHost;
		this.date=date;
		this.content = content;
		this.isComMeg=isComMsg;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean getMsgType() {
		return isComMeg;
	}
	public void setMsgType(boolean isComMsg) {
		isComMeg = isComMsg;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Field initialisers run before the constructor body, so the four-argument constructor's flag
	 * overwrites this default.
	 */
	private boolean isComMeg = true;// 是否为收到的消息
	private boolean hasRead=false;//是否读过了，默认没读

	private String theHost;//The host,because if user logout and login by another user,system will load two users's chat msg
	private String otherSide;//the other

	public boolean isComMeg() {
		return isComMeg;
	}
	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}
	public String getTheHost() {
		return theHost;
	}
	public void setTheHost(String theHost) {
		this.theHost = theHost;
	}

	public String getOtherSide() {
		return otherSide;
	}

	public void setOtherSide(String otherSide) {
		this.otherSide = otherSide;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public boolean isCheck() {
		return isChecked;
	}

	public void setCheck(boolean check) {
		this.isChecked = check;
	}
	public int getHowLong() {
		return howLong;
	}
	public void setHowLong(int howLong) {
		this.howLong = howLong;
	}
}
