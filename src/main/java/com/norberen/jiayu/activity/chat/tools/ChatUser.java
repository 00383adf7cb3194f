/*
 * Holds one row of the users table as plain mutable fields with getters and setters and no checks.
 * Any field stays null until it is set.
 */
package com.norberen.jiayu.activity.chat.tools;

/**
 * One conversation of the local users table: the member (jid, nick name, header) and the friend
 * talked to.
 */
public class ChatUser {
	private String jid;
	private String nickName;
	private String header;
	/**
	 * The three friend fields mirror the member's three, so one object pairs both sides of a
	 * conversation.
	 */
	private String friendJid;
	private String friendNickName;
	private String friendHeader;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFriendJid() {
		return friendJid;
	}

	public void setFriendJid(String friendJid) {
		this.friendJid = friendJid;
	}

	public String getFriendNickName() {
		return friendNickName;
	}

	public void setFriendNickName(String friendNickName) {
		this.friendNickName = friendNickName;
	}

	public String getFriendHeader() {
		return friendHeader;
	}

	public void setFriendHeader(String friendHeader) {
		this.friendHeader = friendHeader;
	}
}
