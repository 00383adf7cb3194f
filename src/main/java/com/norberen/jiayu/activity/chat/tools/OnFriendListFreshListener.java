package com.norberen.jiayu.activity.chat.tools;

import java.util.List;

/**
 * 刷新朋友列表的监听器
 */
public interface OnFriendListFreshListener {

	/**
	 * 刷新朋友列表
	 * 
	 * @param isChange
	 *            是否新来了好友，还是更新原有的好友
	 * @param chatUserList
	 *            好友列表的实体
	 */
	public void onFriendListFresh(boolean isChange, List<ChatUser> chatUserList);

}
