package com.norberen.jiayu.activity.chat.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Watches the chat connection once logged in. Smack's reconnection brings a dropped connection
 * back by itself; a login of the same account elsewhere ("conflict") ends it for good, and the
 * member is told so.
 */
public class KeeponnectionListener implements ConnectionListener {
	private static final String TAG = "ChatConnection";
	private final Context context;

	public KeeponnectionListener(Context context) {
		this.context = context;
	}

	@Override
	public void connectionClosed() {
		Log.i(TAG, "closed");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.i(TAG, "closed on error: " + e.getMessage());
		if (e.getMessage() != null && e.getMessage().contains("conflict")) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "您的账号已在别处登录", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.i(TAG, "reconnecting in " + seconds + " s");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.i(TAG, "reconnected");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.i(TAG, "reconnection failed: " + e.getMessage());
	}
}
