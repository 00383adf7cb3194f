package com.norberen.jiayu.activity.chat.tools;

/**
 * Callback for incoming chat messages, receiving the type, sender and body.
 */
public interface OnReceiveChatMessage {

	/**
	 * 接收到聊天信息的时候调用该方法
	 * 
	 * @param type
	 *            信息类型
	 * @param from
	 *            发信息发件人
	 * @param realbody
	 *            信息实体
	 */
	public void receiveChatMessage(int type, String from, String realbody);

}
