/*
 * String prefixes and integer codes that name chat message kinds; image, voice and text have both
 * forms, and request has only a prefix.
 */
package com.norberen.jiayu.activity.chat.tools;

public class ChatMessageType {
	 public static final String IMAGE_PREFIX = "[--image--]";
	    public static final String VOICE_PREFIX = "[--voice--]";
	    public static final String TEXT_PREFIX = "[--text--]";
	    public static final String REQUEST_PREFIX = "[--request--]";

	    public static final int VOICE = 1;
	    public static final int IMAGE = 2;
	    public static final int TEXT = 3;

}
