/*
 * Posts status bar notifications that open a given intent when tapped, and uses them to announce a
 * finished APK download whose tap opens the file with the package-archive MIME type.
 */
package com.norberen.jiayuclient.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.norberen.jiayuclient.R;

import java.io.File;

public class NotifycationController {

    protected Context context;
    protected NotificationManager notificationManager;

    /**
     * Keeps the context and the system NotificationManager for later notify calls.
     */
    public NotifycationController(Context context) {
        this.context = context;

        if (null == notificationManager) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    public static final int fact = 1000;

    public void startNotification(int type, String title, String content, Intent intent) {
        // type serves as both the PendingIntent request code and the notification id, so a second
        // call with the same type replaces the shown notification and, through
        // FLAG_UPDATE_CURRENT, the extras of the earlier intent.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.ic_push_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentText(content)
                .setContentTitle(title) // 消息标题
                .setContentIntent(pendingIntent);
        notificationManager.notify(type, mBuilder.build());
    }

    public void sendDownloadNotification(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file URI is paired with the APK MIME type so ACTION_VIEW resolves to a handler for
        // package archives.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        // NEW_TASK lets the activity be started from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String strTitle = context.getString(R.string.promote);// 标题
        String strContent = context.getString(R.string.file_download_complete);// 内容
        // Always uses id 0, so each new download notice replaces the previous one.
        this.startNotification(0, strTitle, strContent, intent);
    }

}
