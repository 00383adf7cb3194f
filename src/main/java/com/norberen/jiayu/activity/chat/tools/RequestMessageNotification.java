/*
 * Posts a status-bar notification for a new quote. startChatNotification builds a notification
 * with a custom RemoteViews layout; tapping it opens QuotedNeedsDetailActivity with the need id
 * and merchant id as extras. The constructor fetches the NotificationManager once, and each call
 * replaces the stored notification, view and pending intent.
 */
package com.norberen.jiayu.activity.chat.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.norberen.jiayuclient.R;
import com.norberen.jiayu.activity.personal_center.QuotedNeedsDetailActivity;

/**
 * 消息通知
 */
public class RequestMessageNotification {

	Context context;
	String id;
	Notification notification;
	RemoteViews contentView;
	PendingIntent pendingIntent;
	NotificationManager notificationManager;

	public RequestMessageNotification(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 开始消息通知
	 * 
	 * @param id
	 *            求购信息id
	 */
	public void startChatNotification(String id, String merId) {

		// 取得求购信息ID
		this.id = id;

		// 创建一个Notification
		notification = new Notification();
		notification.icon = R.drawable.nsdk_drawable_rg_btn_zoom_in_disabled;
		notification.tickerText = "发现一条新的报价";
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 从新开辟一个任务
		Intent intent = new Intent(context, QuotedNeedsDetailActivity.class);
		// 作为intent的参数
		intent.putExtra("id", id);
		intent.putExtra("merchantid", merId);
		// Using the current time, cut to an int, as the request code gives each call its own
		// PendingIntent, so an earlier notification keeps its own extras instead of sharing one
		// intent.
		pendingIntent = PendingIntent.getActivity(context,
				(int) System.currentTimeMillis(), intent, 0);

		// 使用自定义的View
		// 准备一个自定义视图
		contentView = new RemoteViews(context.getPackageName(),
				com.norberen.jiayuclient.R.layout.request_notificataion_layout);

		

		try {
			contentView.setTextViewText(com.norberen.jiayuclient.R.id.tv_request_Notification, "发现一条新的报价");
			notification.contentView = contentView;
			notification.contentIntent = pendingIntent;
			// 发送该通知
			notificationManager.notify(
					(int) (Math.random() * 10000), notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
