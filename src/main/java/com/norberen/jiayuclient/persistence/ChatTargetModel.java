/*
 * Describes one entry in the message list: jid, display name, header and a type code. toString
 * prints all four.
 */
package com.norberen.jiayuclient.persistence;

/** 消息列表 **/
public class ChatTargetModel {
	public int jid;
	public String name;
	public String header;
	public int type; // 1门店 2用车主
	public ChatTargetModel() {
	}

	@Override
	public String toString() {
		return "ChatTargetModel{" +
				"name='" + name + '\'' +
				", header='" + header + '\'' +
				", jid=" + jid +
				", type=" + type +
				'}';
	}
}
