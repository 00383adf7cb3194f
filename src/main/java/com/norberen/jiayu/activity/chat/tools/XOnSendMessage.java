/*
 * Callback to send chat content of a given integer type.
 */
package com.norberen.jiayu.activity.chat.tools;

public interface XOnSendMessage {
	public void sendMessage(int type,String content);
}
