package com.norberen.jiayu.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.service.ChatBackService;
import com.norberen.jiayu.activity.chat.tools.ChatMessageType;
import com.norberen.jiayu.activity.chat.tools.ChatMsgEntity;
import com.norberen.jiayu.activity.chat.tools.ChatUser;
import com.norberen.jiayu.activity.chat.tools.FaceAndTextShow;
import com.norberen.jiayu.activity.chat.tools.SQLiteHelper;
import com.norberen.jiayu.activity.chat.tools.XChatManagerListener;
import com.norberen.jiayu.activity.data_model.ChatUserInfo;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天主页面的会话列表
 */
public class ChatTalkFragment extends Fragment {

	/**
	 * Shared by every instance and by the static receiver. Only the Context constructor sets it,
	 * so a fragment built with the no-arg constructor reuses whatever the last instance stored.
	 */
	static Context mContext;
	int JPushCount = 0;

	static List<ChatUser> friendList = new ArrayList<ChatUser>();

	static MyApplication application;
	ChatUser newFriend;

	ListView listView;
	static TalkAdapter adapter;

	static SQLiteHelper sqLiteHelper;
	String time;
	int msgCount;
	String newFriendJid = "";
	String currentOthJid = "";

	public ChatTalkFragment() {
		super();
	}

	public ChatTalkFragment(Context context) {
		super();
		mContext = context;
		Log.i("ChatTalk周期", "ChatTalkFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("ChatTalk周期", "onCreateView");

		View view=null;
		// Without a context nothing is inflated, and this method returns null.
		if (mContext != null) {
			imageLoader = RequestQueueSingleton.getInstance(mContext).getImageLoader();
			view = inflater.inflate(R.layout.chat_talk_fragment, null);
			application = (MyApplication) mContext.getApplicationContext();
			listView = (ListView) view.findViewById(R.id.list_chat_talk);
			sqLiteHelper = new SQLiteHelper(mContext);

			// Loads the conversation partners of the logged-in jid from the local database. The
			// list order sets the row order and the indexes used by the header requests.
			friendList=sqLiteHelper.getChatFriendsList(sqLiteHelper.getWritableDatabase(), application.getJid());
			// One slot per friend, filled in by getHeaderList at the same index as friendList.
			chatUserInfoList = new ChatUserInfo[friendList.size()];
			adapter = new TalkAdapter();
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The row position indexes friendList directly, so the list must not change
					// between drawing and clicking.
					Intent intent = new Intent(mContext,ChatActivity.class);
						intent.putExtra("jid", friendList.get(position).getFriendJid());
						intent.putExtra("name", friendList.get(position).getFriendNickName());
						intent.putExtra("header", friendList.get(position).getFriendHeader());
							startActivity(intent);

				}
			});
			// Header requests start only when there is at least one friend, because getParams
			// reads friendList.get(currentP).
			if (friendList.size() > 0) {
				getHeaderList();
			}
			Log.i("聊天朋友", friendList.size() + "");
			// The chat listener is registered only for a logged-in user with a non-empty jid.
			if (!"".equals(application.getJid())) {
				chatServiceBinder = application.getChatServiceBinder();
				XChatManagerListener.init(mContext);
				chatServiceBinder.getPConnection().getChatManager()
						.addChatListener(XChatManagerListener.getGlobalInstance());

			}

		}
		return view;
	}
	int currentP = 0;
	int length = 0;
	ImageLoader imageLoader;
	String imgPath;
	ChatUserInfo[] chatUserInfoList;

	/**
	 * Sends one request at a time. The next one is queued only from onResponse, so currentP names
	 * the friend being fetched both here and in the result slot.
	 */
	private void getHeaderList() {
		RequestQueueSingleton.getInstance(mContext).addToRequestQueue(new DataRequestVolley(Request.Method.POST,"http://203.0.113.10/ycbb/index.php/App/Chat/getChatUserData",new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("JID_info", response);

				// The response for friend n goes into slot n, and the index then moves to the next
				// friend.
				chatUserInfoList[currentP] = JsonUtil.toObject(response, ChatUserInfo.class);
				currentP++;
				if (currentP < length) {
					// The list is refreshed once, after the last response, not once per friend.
					getHeaderList();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the index still advances, but no further request is queued from here.
				currentP++;
				Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				// Volley calls getParams when it sends the request, so currentP must not change
				// while a request is pending.
				param.put("jid",friendList.get(currentP).getFriendJid());
				return param;
			}
		});
	}
	/**
	 * Uses the static context, helper and adapter, which a ChatTalkFragment sets in onCreateView.
	 */
	public static class ChatTalkBroadCast extends BroadcastReceiver {

		String data = "";
		String from = "";
		int type = 0;
		@Override
		public void onReceive(Context context, Intent intent) {
			data = intent.getStringExtra("content");
			from = intent.getStringExtra("from");
			type = intent.getIntExtra("type", 0);

			// Only updates the list while the chat screen is closed, and marks that a notification
			// applies.
			if (!MyApplication.isChatActivityOpen) {
				MyApplication.hasNotificationEffective = true;
				// The "content" extra must be present. An empty body is ignored, and so is every
				// message while no conversation list has been shown to refresh.
				if (data.length() > 0 && adapter != null) {

					// Types 1, 2 and 3 match the codes getView uses for voice, image and text. Any
					// other value is ignored.
					switch (type) {
						case 1:// 音频
							Log.i("首页接收", "VOICE" + data);
							// Reloads the whole list from the database so the rows pick up the
							// newest message and unread count.
							friendList = sqLiteHelper
									.getChatFriendsList(sqLiteHelper
											.getWritableDatabase(), application
											.getJid());
							adapter.notifyDataSetChanged();

							break;
						case 2:// 图片
							Log.i("首页接收", "IMAGE" + data);
							friendList = sqLiteHelper
									.getChatFriendsList(sqLiteHelper
											.getWritableDatabase(), application
											.getJid());
							adapter.notifyDataSetChanged();
							break;
						case 3:// 文本

							Log.i("首页接收", "TEXT" + data);

							// Only text messages keep their body in the shared field.
							detail = data;
							friendList = sqLiteHelper
									.getChatFriendsList(sqLiteHelper
											.getWritableDatabase(), application
											.getJid());
							adapter.notifyDataSetChanged();
							break;
					}
				}
			}
		}

	}
	static String detail ;
	ChatBackService.ChatServiceBinder chatServiceBinder;

	public class TalkAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return friendList.size();
		}

		@Override
		public Object getItem(int position) {

			return friendList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {

				convertView = getLayoutInflater(getArguments()).inflate(
						R.layout.list_chat_talk, null);
				holder = new ViewHolder();

				holder.imageView = (NetworkImageView) convertView
						.findViewById(R.id.list_chat_head);

				holder.tvname = (TextView) convertView
						.findViewById(R.id.list_chat_name);
				holder.tvtime = (TextView) convertView
						.findViewById(R.id.list_chat_time);
				holder.tvdetail = (TextView) convertView
						.findViewById(R.id.list_chat_detail);
				holder.tvnum = (TextView) convertView
						.findViewById(R.id.list_chat_num);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The header URL is loaded through the shared Volley ImageLoader. The error drawable
			// is shown if the load fails.
			imgPath = friendList.get(position).getFriendHeader();	holder.imageView.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			holder.imageView.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			holder.imageView.setImageUrl(imgPath,imageLoader);
			holder.tvname.setText(friendList.get(position).getFriendNickName());
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			// The database is queried once per row each time a row is drawn.
			SQLiteDatabase sqd = sqLiteHelper.getWritableDatabase();
			chatMsgEntity = sqLiteHelper.getLastMessage(sqd,
					application.getJid(), friendList.get(position)
							.getFriendJid());
			if (chatMsgEntity != null) {
				time = chatMsgEntity.getDate();
				holder.tvtime.setText(time);
				if (chatMsgEntity.getType() == ChatMessageType.IMAGE) {
					holder.tvdetail.setText("图片");
				} else if (chatMsgEntity.getType() == ChatMessageType.VOICE) {
					holder.tvdetail.setText("语音");

				} else {
					// Incoming text keeps only the part after its first 10 characters, so it must
					// be at least 10 characters long.
					if (chatMsgEntity.isComMeg()) {
						FaceAndTextShow.showView(mContext, holder.tvdetail,
								chatMsgEntity.getContent().substring(10));
					} else {
						FaceAndTextShow.showView(mContext, holder.tvdetail,
								chatMsgEntity.getContent());
					}
				}

			}
			msgCount = sqLiteHelper.getUncheckedMessageNum(
					sqLiteHelper.getWritableDatabase(),
					application.getJid(), friendList.get(position)
							.getFriendJid());
			// The unread badge is shown only for a count above zero.
			if (msgCount > 0) {
				holder.tvnum.setText(msgCount + "");
				holder.tvnum.setVisibility(View.VISIBLE);
			}
			Log.i("未读消息", msgCount + "");

			return convertView;
		}

		public class ViewHolder {

			NetworkImageView imageView;
			TextView tvname;
			TextView tvtime, tvdetail, tvnum;

		}
	}

}
