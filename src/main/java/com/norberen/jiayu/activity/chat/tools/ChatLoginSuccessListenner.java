/*
 * Callback that receives the logged-in user's full JID after a successful chat login.
 */
package com.norberen.jiayu.activity.chat.tools;

public interface ChatLoginSuccessListenner {
	void onLoginSuccess(String response);
	
}
