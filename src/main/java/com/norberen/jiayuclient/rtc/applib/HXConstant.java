/*
 * Groups string keys shared by the chat code: some name fixed list entries such as the chat room,
 * group, new-friend and robot entries, one flags an account removed elsewhere, and the rest name
 * message attributes for the robot message type and for voice or video calls.
 */
package com.norberen.jiayuclient.rtc.applib;

public class HXConstant{
    /**
     * 账号在别处登录
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    /**
     * 聊天室
     */
    public static final String CHAT_ROOM = "item_chatroom";
    /**
     * 群聊
     */
    public static final String GROUP_USERNAME = "item_groups";
    /**
     * 新的朋友
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /**
     * 机器人聊天
     */
    public static final String CHAT_ROBOT = "item_robots";
    /**
     * 环信需要使用的属性
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    /**
     * 是否是音频通话
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    /**
     * 消息中是否是视频通话
     */
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
