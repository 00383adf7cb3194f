/*
 * Checks whether a chat partner is already in the shown friend list and reports the outcome to an
 * OnFriendListFreshListener. A known friendJid triggers an immediate callback with false. A new
 * one starts a Volley POST for the partner's nickname and header, fills the ChatUser, puts it at
 * index 0 and calls back with true. The callback for a new friend comes later, when Volley
 * delivers the response, and never comes on error.
 */
package com.norberen.jiayu.activity.chat.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayu.activity.data_model.ChatUserInfo;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置刷新朋友注册监听器类
 */
public class SetOnFriendListFreshListener {

	/**
	 * Every setOnFriendListFreshListener call overwrites these fields. A request already in flight
	 * keeps the chatUser and jid it was started with.
	 */
	OnFriendListFreshListener onFriendListFreshListener;
	List<ChatUser> chatUserList = new ArrayList<ChatUser>();

	ChatUser chatUser;
	String jid;
	// 上下文
	Context context;

	public SetOnFriendListFreshListener(Context context) {
		this.context = context;
	}

	/**
	 * 设置朋友列表刷新监听器
	 * 
	 * @param onFriendListFreshListener
	 *            朋友列表刷新监听器
	 * @param chatUserList
	 *            好友列表实体ChatUser的集合,即要核对是否是新的好友的实体集合
	 * @param jid
	 *            要核对的朋友的jid
	 * @param chatUser
	 *            新增朋友的实体
	 */
	public void setOnFriendListFreshListener(
			OnFriendListFreshListener onFriendListFreshListener,
			List<ChatUser> chatUserList, String jid, ChatUser chatUser) {
		this.onFriendListFreshListener = onFriendListFreshListener;
		this.chatUserList = chatUserList;
		this.jid = jid;
		this.chatUser = chatUser;

		// 是新的朋友的话
		if (isNewFriend(jid)) {

			// 去网络获得用户信息
			getNewFriendHeader();

		} else {
			// 不是新的朋友的话
			this.onFriendListFreshListener.onFriendListFresh(false,
					this.chatUserList);
		}
	}

	/**
	 * 判断这个好友是否是新的
	 * 
	 * @param fJid
	 * @return
	 */
	private boolean isNewFriend(String fJid) {
		// 遍历
		for (int f = 0; f < chatUserList.size(); f++) {
			// Compares with fJid.equals, so a null fJid throws; an empty list makes every jid new.
			if (fJid.equals(chatUserList.get(f).getFriendJid())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 从网络获取新好友的头像昵称等其他信息
	 */
	private void getNewFriendHeader() {
		// The anonymous callbacks need final locals, and these hold this call's values even if the
		// fields change before the response arrives.
		final ChatUser newChatUser = chatUser;
		final List<ChatUser> newChatUserList = chatUserList;
		final OnFriendListFreshListener newListener = onFriendListFreshListener;
		final String newJid = jid;

		DataRequestVolley request = new DataRequestVolley(Request.Method.POST,
				"http://203.0.113.10/ycbb/index.php/App/Chat/getChatUserData", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("JID_info", response);

						// 将json转换成ChatUserInfo对象
						ChatUserInfo chatUserInfo = JsonUtil.toObject(response,
								ChatUserInfo.class);

						// 设置昵称
						newChatUser.setFriendNickName(chatUserInfo.getName());

						// 设置头像
						newChatUser.setFriendHeader(chatUserInfo.getHeader());
						// 将用户加到聊天列表里
						newChatUserList.add(0, newChatUser);
						// The list is the caller's own reference, so the caller's list also gains
						// the new user at the top.
						newListener.onFriendListFresh(true,
								newChatUserList);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only a toast appears; the listener is not called and no user
						// is added.
						Toast.makeText(context, error.getMessage(),
								Toast.LENGTH_SHORT).show();

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The partner's jid is sent as the only POST form field, "jid".
				params.put("jid", newJid);

				return params;
			}

		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);

	}

}
