package com.norberen.jiayu.activity.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.norberen.jiayu.activity.chat.service.ChatBackService;
import com.norberen.jiayu.activity.data_model.ChatUserInfo;
import com.norberen.jiayu.activity.data_model.Cities;
import com.norberen.jiayu.activity.data_model.ItemsForSelecte;
import com.norberen.jiayu.client.jpush.PushCountUtil;
import com.norberen.jiayu.merchant.staticdata.MerchantHttpUrl;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application as the other version's screens see it. The program's Application
 * (JiaYuClientApplication) extends it, and the session is the program's (UserController), so a
 * login through the program's LoginActivity is the session these screens use, the chat's too.
 */
public class MyApplication extends Application {
	public static boolean isChatActivityOpen;
	public static boolean hasNotificationEffective;
	private ChatBackService.ChatServiceBinder chatServiceBinder;
	private final List<ItemsForSelecte> forSelectItemList = new ArrayList<ItemsForSelecte>();
	private final List<Cities> cityList = new ArrayList<Cities>();

	@Override
	public void onCreate() {
		super.onCreate();
		PushCountUtil.getInstance(this);
		bindService(new Intent(this, ChatBackService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				chatServiceBinder = (ChatBackService.ChatServiceBinder) service;
				loginChat();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				chatServiceBinder = null;
			}
		}, BIND_AUTO_CREATE);
	}

	private UserModel user() {
		return UserController.getInstance().getUserInfo(this);
	}

	/** The member's session, "" when nobody is logged in. */
	public String getMember_session_id() {
		String session = user().member_session_id;
		return session == null ? "" : session;
	}

	/** The member's chat id, "" when nobody is logged in. */
	public String getJid() {
		String jid = user().jid;
		return jid == null ? "" : jid;
	}

	/** The member's name and header. */
	public ChatUserInfo getLoginInfo() {
		UserModel user = user();
		ChatUserInfo info = new ChatUserInfo();
		info.setName(user.name);
		info.setHeader(user.header);
		return info;
	}

	/** The shop categories with their items, for the merchant list's filter. */
	public List<ItemsForSelecte> getForSelectItemList() {
		return forSelectItemList;
	}

	/** The city's areas, row 0 standing for all, for the merchant list's filter. */
	public List<Cities> getCityList() {
		return cityList;
	}

	/** Logs the member in to the chat server once the chat service is bound and a member logged in. */
	public void loginChat() {
		if (chatServiceBinder != null && !"".equals(getJid())) {
			chatServiceBinder.startAndLoginServer();
		}
	}

	/**
	 * Fills the merchant list's filter choices from the server: the service classes with their
	 * items, and the areas of the list's city (1326) after a row 0 that stands for all of them.
	 */
	public void loadSelectLists() {
		RequestQueueSingleton.getInstance(this).addToRequestQueue(new DataRequestVolley(Request.Method.POST,
				MerchantHttpUrl.ADD_DEMAND, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				forSelectItemList.clear();
				forSelectItemList.addAll(JsonUtil.toObjectList(JsonUtil.getJsonValueByKey(response, "list"), ItemsForSelecte.class));
			}
		}, null));
		RequestQueueSingleton.getInstance(this).addToRequestQueue(new DataRequestVolley(Request.Method.POST,
				MerchantHttpUrl.CITY_LIST + "?pid=1326", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				cityList.clear();
				cityList.add(JsonUtil.toObject("{\"id\":\"\",\"name\":\"全部\"}", Cities.class));
				cityList.addAll(JsonUtil.toObjectList(JsonUtil.getJsonValueByKey(response, "list"), Cities.class));
			}
		}, null));
	}

	/** The chat service's binder; null while the service is not bound. */
	public ChatBackService.ChatServiceBinder getChatServiceBinder() {
		return chatServiceBinder;
	}
}
