/*
 * Callback taking a message type, a sender and a body.
 */
package com.norberen.jiayu.activity.chat.tools;

public interface OnReceiveGlobalMessage {
	public void receiveGlobalMessage(int type, String from, String realbody);
}
