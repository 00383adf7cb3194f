/*
 * Posts a status-bar notification with a custom layout for an incoming chat message, which opens
 * ChatActivity for the sender when tapped. The constructor only fetches the NotificationManager.
 * startChatNotification stores its arguments in fields, builds the intent, pending intent and
 * RemoteViews from them, and posts the notification.
 */
package com.norberen.jiayu.activity.chat.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.norberen.jiayuclient.R;
import com.norberen.jiayu.activity.chat.ChatActivity;

public class ChatNotification {

	// 上下文
	Context context;
	// 通知标题
	String ticker;
	NotificationManager notificationManager;
	Notification notification;
	RemoteViews contentView;
	PendingIntent pendingIntent;
	String mNum, mTime, mDetail, motherHeader, mImgPath, motherName,
			motherJid;

	public ChatNotification(Context context, String ticker) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 开始进行聊天消息通知栏通知的显示
	 * 
	 * @param Time
	 * @param Num
	 * @param Detail
	 * @param otherJid
	 * @param otherName
	 * @param otherHeader
	 */
	public void startChatNotification(
			String Time, String Num, String Detail, String otherJid,
			String otherName, String otherHeader) {
		mTime = Time;
		mNum = Num;
		mDetail = Detail;
		motherJid = otherJid;
		motherName = otherName;
		motherHeader = otherHeader;
		notification = new Notification();
		notification.icon = R.drawable.nsdk_drawable_rg_btn_zoom_in_disabled;
		// The ticker reads, for example, "  A  :  hi" for name A and detail hi.
		notification.tickerText = "  " + otherName + "  :  " + Detail;
		// Auto-cancel dismisses the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("jid", motherJid);
		intent.putExtra("name", motherName);
		intent.putExtra("header", motherHeader);

		// The request code is the hash of the jid, so each peer gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras when the same peer notifies again.
		pendingIntent = PendingIntent.getActivity(context,
				String.valueOf(motherJid).hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		contentView = new RemoteViews(context.getPackageName(),
				com.norberen.jiayuclient.R.layout.chat_notification_view);

		try {
			contentView.setImageViewBitmap(com.norberen.jiayuclient.R.id.iv_chat_head, BitmapFactory
					.decodeResource(context.getResources(),
							R.drawable.nsdk_drawable_rg_btn_zoom_in_disabled));

			contentView.setTextViewText(com.norberen.jiayuclient.R.id.tv_chat_name, motherName);
			contentView.setTextViewText(com.norberen.jiayuclient.R.id.tv_chat_time, mTime);
			// The count is shown in brackets, so "3" becomes "[3]".
			contentView.setTextViewText(com.norberen.jiayuclient.R.id.tv_chat_num, "[" + mNum + "]");
			contentView.setTextViewText(com.norberen.jiayuclient.R.id.tv_chat_detail, mDetail);
			notification.contentView = contentView;
			notification.contentIntent = pendingIntent;
			// The notification id is the jid parsed as an integer, so a new message from the same
			// peer replaces that peer's previous notification. A non-numeric or null jid throws
			// NumberFormatException; it is caught below and nothing is posted.
			notificationManager.notify(Integer.valueOf(motherJid),
					notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
