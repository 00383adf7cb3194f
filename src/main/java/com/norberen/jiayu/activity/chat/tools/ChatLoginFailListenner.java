/*
 * Callback that receives a failure text when a chat login attempt fails.
 */
package com.norberen.jiayu.activity.chat.tools;

public interface ChatLoginFailListenner {
	void onLoginFail(String response);
	
}
