/*
 * Receives Smack chat messages, sorts each body by its marker (voice, image, text or request), and
 * hands it as a [sender, body] pair to a main-looper Handler. For chat messages the handler plays
 * a notification sound. If the sender is the partner of the open chat screen, it only broadcasts
 * to that screen. Otherwise it stores the message as unread, bumps badge counts, may raise a
 * notification and broadcasts globally. Request bodies are parsed as JSON, notified and recorded
 * as demands. The static init must run before any message reaches the handler, which reads the
 * context, application and database helper it sets.
 */
package com.norberen.jiayu.activity.chat.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.ChatActivity;
import com.norberen.jiayu.activity.data_model.RequestMessage;
import com.norberen.jiayu.client.jpush.BadgeUtil;
import com.norberen.jiayu.client.jpush.PushCountUtil;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayuclient.utils.encode.Base64;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;

public class XChatManagerListener implements ChatManagerListener {

	/**
	 * Shared notification sound, prepared once from the assets in init and started for every
	 * handled message, each start wrapped in its own try/catch.
	 */
	static MediaPlayer player1;

	/**
	 * Voice folder path as found when the last chat was created; empty when no external storage is
	 * mounted, which turns image messages into a toast instead.
	 */
	private static String PATH = "";
	
	/**
	 * Single shared instance, created lazily by both getters below.
	 */
	public static XChatManagerListener chatManagerListener;
	private static Context mContext;
	private static SQLiteHelper sqLiteHelper ;
	private static MyApplication application;
	/**
	 * Chat friends of the logged-in user; it is handed to the friend-list refresher and replaced
	 * with a fresh database read after each unread chat message.
	 */
	private static List<ChatUser> friendList = new ArrayList<ChatUser>();

	/**
	 * Last body seen of each kind; the handler overwrites these from the message it is handling.
	 */
	private String imagePath = "";
	private String strMsg = "";
	private String strVoice = "";
	private String requestStr = "";
	
	/**
	 * Partner's JID without its @ part for the unread message being handled; the friend-list
	 * callbacks read this field when they run.
	 */
	String currentOthJid = "";
	
	/**
	 * Unread count for that partner after the new message is stored; a notification is raised only
	 * when it is above zero.
	 */
	int msgCount = 0;

	String from = "";// 判断是哪个用户发的消息的from；
	
	/**
	 * Sets each shared field only while it is still null, so repeat calls keep the first context,
	 * helper and player. If the sound asset cannot be opened or prepared, the exception is only
	 * printed and player1 stays unprepared.
	 */
	public static void init(Context context){
		if(mContext == null){
			mContext = context;
		}
		if(application == null){
			application = (MyApplication) mContext.getApplicationContext(); 
		}
		if(sqLiteHelper == null){
			sqLiteHelper = new SQLiteHelper(mContext);
		}
		if(player1 == null){
			player1 = new MediaPlayer();
			try {
				AssetFileDescriptor afd = mContext.getAssets().openFd("notification_voice.mp3");
				player1.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				player1.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
	public static XChatManagerListener getOnlyChatInstance(){
		if(chatManagerListener == null){
			chatManagerListener = new XChatManagerListener();
		}
		return chatManagerListener;
	}
	
	public static XChatManagerListener getGlobalInstance(){
		if(chatManagerListener == null){
			chatManagerListener = new XChatManagerListener();
		}
		return chatManagerListener;
	}
	
	/**
	 * Creates the voice folder under external storage when it is missing and returns its path.
	 * With no mounted storage it shows a toast and returns an empty string.
	 */
	private String getPath() {
		String path = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File destDir = new File(Environment.getExternalStorageDirectory(),
					"MyVoiceForder/Record/");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			path = destDir.getPath();
		} else {
			toast("您没有插入SD卡");
		}
		return path;
	}

	/** chatCreated and the message listener run on the chat thread, which has no looper for a toast. */
	private void toast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds month-day hour:minute with no zero padding; Calendar.MONTH is zero-based, hence the
	 * +1. For example, 9:07 on 5 March gives "3-5 9:7".
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		String day = String.valueOf(c.get(Calendar.DATE));// 获取日
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(month + "-" + day + " " + hour + ":" + mins);
		return sbBuffer.toString();
	}
	
	@Override
	public void chatCreated(Chat chat, boolean isLocal) {
		// Re-evaluated for every new chat, so storage mounted later takes effect at the next chat.
		PATH = getPath();

		// Each chat gets its own listener, but all of them share this instance's fields and
		// handler.
		chat.addMessageListener(new MessageListener() {

			@Override
			public void processMessage(Chat chat,
					org.jivesoftware.smack.packet.Message message) {

				final String content = message.getBody();
				if (content == null) {
					return; // a chat state or receipt carries no body
				}
				Log.i("收到", content);

				// Markers are tested with contains in this order, so a body holding several takes
				// the first match, and a body with none is dropped.
				if (content.contains("[--voice--]")) {
					System.out.println("from" + from
							+ "    onChatCreat收到消息：Voice" + content);
					from = message.getFrom();// 获取消息来自于谁
					strVoice = content;
					Message message0 = new Message();
					message0.what = 0;
					// Sender and body travel together inside the message, so the handler gets this
					// pair even if the fields change before it runs.
					message0.obj = new String[] { from, strVoice };
					handler.sendMessage(message0);
				} else if (content.contains("[--image--]")) {
					System.out.println("from" + from
							+ "    onChatCreat收到消息：Image" + content);
					from = message.getFrom();// 获取消息来自于谁
					// Image bodies are forwarded only when a storage path was found at chat
					// creation.
					if (!"".equals(PATH)) {
						System.out.println("from" + from + "收到消息：" + content);
						imagePath = content;
						Message message1 = new Message();
						message1.what = 1;
						message1.obj = new String[] { from, imagePath };
						handler.sendMessage(message1);
					} else {
						toast("您没有插入SD卡，图片不可用!");
					}
				} else if (content.contains("[--text--]")) {
					from = message.getFrom();// 获取消息来自于谁
					System.out.println("from" + from
							+ "    onChatCreat收到消息：Text" + content);
					strMsg = content;
					Message message2 = new Message();
					message2.what = 2;
					message2.obj = new String[] { from, strMsg };
					handler.sendMessage(message2);

				} else if (content.contains("[--request--]")) {
					requestStr = content;
					Message message3 = new Message();
					message3.what = 3;
					message3.obj = new String[] { from, requestStr };
					handler.sendMessage(message3);
				}
			}
		});
	}

	/**
	 * Bound to the main looper, so message handling, database writes, broadcasts and notifications
	 * run on the UI thread in arrival order. The what codes are 0 voice, 1 image, 2 text and 3
	 * request; the broadcast type extra maps the first three to 1, 2 and 3.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// this message's own sender and content: the chat thread may have written the next one's since
			String[] sent = (String[]) msg.obj;
			from = sent[0];
			// only the open chat's partner is shown there; anyone else's message takes the unread path
			boolean toOpenChat = MyApplication.isChatActivityOpen && from.split("@")[0].equals(ChatActivity.jid);

			switch (msg.what) {
			case 0:
				strVoice = sent[1];

				try {
					// The sound plays for every message, including those for the open chat.
					player1.start();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Unread path: count, badge, store, notify, then broadcast to the global receiver.
				if (!toOpenChat) {

					Intent intent = new Intent();
					intent.putExtra("type", 1);
					intent.putExtra("content", strVoice);
					intent.putExtra("from", from);

					intent.setAction("action_global_message");
					intent.setPackage(mContext.getPackageName());

					// The unread chat total grows by one, and the badge shows the local count that
					// PushCountUtil reports.
					PushCountUtil.setChatAllCount(PushCountUtil.getChatAllCount() + 1);
					BadgeUtil
							.setBadgeCount(mContext, PushCountUtil.getLocalCount());

					// 实例化消息实体
					ChatMsgEntity entity = new ChatMsgEntity();

					// The Base64 payload is written to a new, uniquely named .amr file so that
					// MediaPlayer can read its length.
					String voiceFile = getPath() + UUID.randomUUID() + ".amr";
					// substring(11) drops the 11-character [--voice--] marker, so the marker must
					// open the body.
					byte[] decode_str = Base64.decode(strVoice.substring(11));
					MediaPlayer mPlayer = new MediaPlayer();
					try {
						Base64.writeFile(voiceFile, decode_str);
						mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mPlayer.reset();
						mPlayer.setDataSource(voiceFile);
						mPlayer.prepare();

					} catch (IOException e) {
						e.printStackTrace();

					}
					int duration = mPlayer.getDuration();
					double second = duration / 1000.0;
					// 截断到一位小数后再四舍五入为整秒
					second = (int) (second * 10) / 10.0;

					// Example: 2460 ms gives 2.46, truncated to 2.4, rounded to 2. 2960 ms gives
					// 2.9, then 3. 300 ms gives 0, lifted to the 1-second minimum.
					int how_long = (int) Math.round(second);
					if (how_long == 0) {
						how_long = 1;
					}
					entity.setDate(getDate());
					entity.setMsgType(true);
					entity.setContent(strVoice);
					entity.setTheHost(application.getJid());
					entity.setHowLong(how_long);

					// Only the part before @ is kept (alice@host/res becomes alice) and is used as
					// the partner key for the entity, the count and the friend lookup.
					String[] froms = from.split("@");
					currentOthJid = froms[0];

					entity.setOtherSide(froms[0]);
					entity.setType(ChatMessageType.VOICE);
					// Stored as unchecked, so the unread count read next includes it.
					entity.setCheck(false);

					sqLiteHelper.addMessage(
							sqLiteHelper.getWritableDatabase(), entity);
					// Read after the insert, so the count includes this message.
					msgCount = sqLiteHelper.getUncheckedMessageNum(
							sqLiteHelper.getWritableDatabase(),
							application.getJid(), froms[0]);

					// Describes the logged-in user and this partner for the friend-list refresher.
					ChatUser user = new ChatUser();
					user.setJid(application.getJid());
					user.setNickName(application.getLoginInfo().getName());
					user.setHeader(application.getLoginInfo().getHeader());
					user.setFriendJid(froms[0]);

					SetOnFriendListFreshListener setOnFriendListFreshListener = new SetOnFriendListFreshListener(
							mContext);
					// The refresher gets the callback, the current friendList, the partner key and
					// this user. With isAdd true, the callback takes the partner's details from
					// list.get(0) and saves it as a user; otherwise it loads the partner from the
					// database.
					setOnFriendListFreshListener
							.setOnFriendListFreshListener(new OnFriendListFreshListener() {

								@Override
								public void onFriendListFresh(
										boolean isAdd,
										List<ChatUser> list) {
									if (isAdd) {
										if(MyApplication.hasNotificationEffective && msgCount > 0){
											new ChatNotification(
													mContext,"驾客消息").startChatNotification(getDate(), msgCount+"", "语音",
													currentOthJid,
													list.get(0).getFriendNickName(),
													list.get(0).getFriendHeader());
										}
										sqLiteHelper.addUser(
												sqLiteHelper
														.getWritableDatabase(),
												list.get(0));
									} else {
										ChatUser user = sqLiteHelper
												.getFriend(
														sqLiteHelper
																.getWritableDatabase(),
														currentOthJid);
										if(MyApplication.hasNotificationEffective && msgCount > 0){
											new ChatNotification(
													mContext,"驾客消息").startChatNotification(getDate(), msgCount+"", "语音",
													currentOthJid,
													user.getFriendNickName(),
													user.getFriendHeader());
										}
									}
									
								}
							}, friendList, froms[0],
									user);

					// Reloaded here right after registering; in the text branch this reload
					// happens inside the callback instead.
					friendList = sqLiteHelper.getChatFriendsList(
							sqLiteHelper.getWritableDatabase(),
							application.getJid());

					// setPackage limits the broadcast to this app's own receivers.
					mContext.sendBroadcast(intent);
				} else {

					Intent intent = new Intent();

					intent.putExtra("type", 1);
					intent.putExtra("content", strVoice);
					intent.putExtra("from", from);

					// The open chat screen receives the message directly; nothing is stored or
					// counted on this path.
					intent.setAction("action_personal_message");
					intent.setPackage(mContext.getPackageName());
					
					mContext.sendBroadcast(intent);

				}
				break;

			case 1:
				imagePath = sent[1];
				try {
					player1.start();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Same unread flow as voice, without a file or a duration.
				if (!toOpenChat) {
					Intent intent = new Intent();

					intent.putExtra("type", 2);
					intent.putExtra("content", imagePath);
					intent.putExtra("from", from);

					intent.setAction("action_global_message");
					intent.setPackage(mContext.getPackageName());

					PushCountUtil.setChatAllCount(PushCountUtil.getChatAllCount() + 1);
					BadgeUtil
							.setBadgeCount(mContext, PushCountUtil.getLocalCount());

					// 实例化消息实体
					ChatMsgEntity entity = new ChatMsgEntity();

					entity.setDate(getDate());
					entity.setMsgType(true);
					entity.setContent(imagePath);
					entity.setTheHost(application.getJid());

					String[] froms = from.split("@");
					currentOthJid = froms[0];

					entity.setOtherSide(froms[0]);
					entity.setType(ChatMessageType.IMAGE);
					entity.setCheck(false);

					sqLiteHelper.addMessage(
							sqLiteHelper.getWritableDatabase(), entity);
					msgCount = sqLiteHelper.getUncheckedMessageNum(
							sqLiteHelper.getWritableDatabase(),
							application.getJid(), froms[0]);
					
					ChatUser user = new ChatUser();
					user.setJid(application.getJid());
					user.setNickName(application.getLoginInfo().getName());
					user.setHeader(application.getLoginInfo().getHeader());
					user.setFriendJid(froms[0]);

					SetOnFriendListFreshListener setOnFriendListFreshListener = new SetOnFriendListFreshListener(
							mContext);
					setOnFriendListFreshListener
							.setOnFriendListFreshListener(new OnFriendListFreshListener() {

								@Override
								public void onFriendListFresh(
										boolean isAdd,
										List<ChatUser> list) {
									if (isAdd) {
										if(MyApplication.hasNotificationEffective && msgCount > 0){
											new ChatNotification(
													mContext,"驾客消息").startChatNotification(getDate(), msgCount+"", "图片",
													currentOthJid,
													list.get(0).getFriendNickName(),
													list.get(0).getFriendHeader());
										}
										sqLiteHelper.addUser(
												sqLiteHelper
														.getWritableDatabase(),
												list.get(0));
									} else {
										ChatUser user = sqLiteHelper
												.getFriend(
														sqLiteHelper
																.getWritableDatabase(),
														currentOthJid);
										if(MyApplication.hasNotificationEffective && msgCount > 0){
											new ChatNotification(
													mContext,"驾客消息").startChatNotification(getDate(), msgCount+"", "图片",
													currentOthJid,
													user.getFriendNickName(),
													user.getFriendHeader());
										}
									}
									
								}
							}, friendList, froms[0],
									user);

					friendList = sqLiteHelper.getChatFriendsList(
							sqLiteHelper.getWritableDatabase(),
							application.getJid());

					mContext.sendBroadcast(intent);
				} else {

					Intent intent = new Intent();

					intent.putExtra("type", 2);
					intent.putExtra("content", imagePath);
					intent.putExtra("from", from);

					intent.setAction("action_personal_message");
					intent.setPackage(mContext.getPackageName());

					mContext.sendBroadcast(intent);

				}
				break;

			case 2:
				strMsg = sent[1];
				try {
					player1.start();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (!toOpenChat) {
					Intent intent = new Intent();

					intent.putExtra("type", 3);
					intent.putExtra("content", strMsg);
					intent.putExtra("from", from);

					intent.setAction("action_global_message");
					intent.setPackage(mContext.getPackageName());

					PushCountUtil.setChatAllCount(PushCountUtil.getChatAllCount() + 1);
					BadgeUtil
							.setBadgeCount(mContext, PushCountUtil.getLocalCount());

					// 实例化消息实体
					ChatMsgEntity entity = new ChatMsgEntity();

					entity.setDate(getDate());
					entity.setMsgType(true);
					entity.setContent(strMsg);
					entity.setTheHost(((MyApplication) mContext
							.getApplicationContext()).getJid());

					String[] froms = from.split("@");
					currentOthJid = froms[0];

					entity.setOtherSide(froms[0]);
					entity.setType(ChatMessageType.TEXT);
					entity.setCheck(false);

					sqLiteHelper.addMessage(
							sqLiteHelper.getWritableDatabase(), entity);

					msgCount = 0;
					msgCount = sqLiteHelper.getUncheckedMessageNum(
							sqLiteHelper.getWritableDatabase(),
							application.getJid(), froms[0]);
					
					ChatUser user = new ChatUser();
					user.setJid(application.getJid());
					user.setNickName(application.getLoginInfo().getName());
					user.setHeader(application.getLoginInfo().getHeader());
					user.setFriendJid(froms[0]);

					SetOnFriendListFreshListener setOnFriendListFreshListener = new SetOnFriendListFreshListener(
							mContext);
					setOnFriendListFreshListener
							.setOnFriendListFreshListener(new OnFriendListFreshListener() {
								// 创建监听时的文本消息
								String strData = strMsg;

								@Override
								public void onFriendListFresh(
										boolean isAdd,
										List<ChatUser> list) {
									if (isAdd) {
										if(MyApplication.hasNotificationEffective && msgCount > 0){
											// substring(10) drops the 10-character [--text--]
											// marker, leaving the plain text shown in the
											// notification.
											new ChatNotification(
													mContext,"驾客消息").startChatNotification(getDate(), msgCount+"", strData.substring(10),
													list.get(0).getFriendJid(),
													list.get(0).getFriendNickName(),
													list.get(0).getFriendHeader());
										}
										sqLiteHelper.addUser(
												sqLiteHelper
														.getWritableDatabase(),
												list.get(0));
									} else {
										// The friend is loaded only when a notification will
										// actually be shown.
										if(MyApplication.hasNotificationEffective && msgCount > 0){
											ChatUser user = sqLiteHelper
													.getFriend(
															sqLiteHelper
																	.getWritableDatabase(),
															currentOthJid);
											new ChatNotification(
													mContext,"驾客消息").startChatNotification(getDate(), msgCount+"", strData.substring(10),
													user.getFriendJid(),
													user.getFriendNickName(),
													user.getFriendHeader());
										}
									}
									// The friend list is reloaded only once the callback runs.
									friendList = sqLiteHelper
											.getChatFriendsList(
													sqLiteHelper
															.getWritableDatabase(),
													application.getJid());
									
									
								}
							}, friendList, froms[0],
									user);

					mContext.sendBroadcast(intent);
				} else {

					Intent intent = new Intent();

					intent.putExtra("type", 3);
					intent.putExtra("content", strMsg);
					intent.putExtra("from", from);

					intent.setAction("action_personal_message");
					intent.setPackage(mContext.getPackageName());

					mContext.sendBroadcast(intent);

				}

				break;
			case 3:
				requestStr = sent[1];

				try {
					player1.start();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				RequestMessage requestMessage = new RequestMessage();
				// substring(13) drops the 13-character [--request--] marker and parses the rest as
				// JSON into a RequestMessage.
				requestMessage = JsonUtil.toObject(
						requestStr.substring(13),
						RequestMessage.class);

				// Requests are not checked against the open chat: each one raises a notification,
				// bumps the demand count and badge, and stores its demand id.
				new RequestMessageNotification(mContext).startChatNotification(requestMessage.getDemand_id() + "", requestMessage.getMerchant_id());
				
				PushCountUtil.setNeedAllCount(PushCountUtil.getNeedAllCount() + 1);
				BadgeUtil
						.setBadgeCount(mContext, PushCountUtil.getLocalCount());

				sqLiteHelper.addNeedMesage(
						sqLiteHelper.getWritableDatabase(),
						requestMessage.getDemand_id() + "");

				break;

			default:
				break;
			}
		}
	};
}
