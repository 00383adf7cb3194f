/*
 * Fixed settings for an authorization request: an application key, the address to redirect to, and
 * the permission scopes requested.
 */
package com.norberen.jiayu.asynctask.http;

public interface Constants {
	public static final String APP_KEY 	  = "YOUR_APP_KEY";
	public static final String REDIRECT_URL= "http://www.sina.com";
	/**
	 * One comma-separated string; each piece but the last ends with its own comma.
	 */
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+"follow_app_official_microblog,"
			+ "invitation_write";
}
