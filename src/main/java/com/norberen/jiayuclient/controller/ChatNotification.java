/*
 * Builds and posts a custom-layout status-bar notification for an incoming chat message; tapping
 * it opens LandingPageActivity as the launcher entry in a new or reset task. The constructor only
 * captures the context and the NotificationManager, and each startChatNotification call stores its
 * arguments in fields, rebuilds the notification and posts it under an id parsed from the other
 * party's jid, so a new message from the same jid replaces the earlier notification.
 */
package com.norberen.jiayuclient.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.LandingPageActivity;

public class ChatNotification {

	Context context;
	PendingIntent pendingIntent;
	NotificationManager notificationManager;
	Notification notification;
	RemoteViews contentView;
	String ticker;

	String mImgPath;
	String mTime;
	String mNum;
	String mDetail;
	String motherJid;
	String motherName;

	public ChatNotification(Context context, String ticker) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void startChatNotification(String time, String num, String detail, String otherJid, String otherName) {
		mTime = time;
		mNum = num;
		mDetail = detail;
		motherJid = otherJid;
		motherName = otherName;

		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "  " + otherName + "  :  " + detail;
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, LandingPageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// Request code 0 with the same intent means each call gets the same pending intent back.
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		contentView = new RemoteViews(context.getPackageName(), R.layout.notf_chat);

		try {
			contentView.setImageViewBitmap(R.id.iv_chat_head, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
			contentView.setTextViewText(R.id.tv_chat_name, motherName);
			contentView.setTextViewText(R.id.tv_chat_time, mTime);
			// The message count is shown wrapped in square brackets, e.g. 3 becomes [3].
			contentView.setTextViewText(R.id.tv_chat_num, "["+mNum+"]");
			contentView.setTextViewText(R.id.tv_chat_detail, mDetail);

			notification.contentView = contentView;
			notification.contentIntent = pendingIntent;

			// Integer.valueOf throws on a non-numeric jid; the catch only prints the stack trace,
			// so no notification is shown in that case.
			notificationManager.notify(Integer.valueOf(motherJid), notification);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
