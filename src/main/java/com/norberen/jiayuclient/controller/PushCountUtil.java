/*
 * Static front over SQLiteHelper for per-user badge counters keyed by a jid string: chat, need,
 * nearly, new-order and notification totals, plus per-friend unchecked chat counts. getInstance
 * must run first, because it creates the shared helper that every other method uses. It returns
 * nothing, and later calls fill only fields that are still null. Each read and write opens the
 * writable database through the helper.
 */
package com.norberen.jiayuclient.controller;

import android.content.Context;

import com.norberen.jiayuclient.utils.SQLiteHelper;

public class PushCountUtil {

    private static SQLiteHelper sqLiteHelper;
    public static Context mContext;
    public static PushCountUtil pushCountUtil;
    public static void getInstance(Context context){
        if (pushCountUtil == null){
            pushCountUtil=new PushCountUtil();
        }
        if (mContext == null) {
            // Only the first context is kept, and later contexts are ignored. The helper is built
            // from it.
            mContext = context;
        }
        if (sqLiteHelper == null) {
            sqLiteHelper = new SQLiteHelper(mContext);
        }
    }

    /**
     * Throws NullPointerException if getInstance has not been called; the same holds for every
     * accessor below.
     */
    public static int getChatAllCount(String MyJid){
        return sqLiteHelper.getChatAllCountFromDB(MyJid,sqLiteHelper.getWritableDatabase());
    }
    public static int getNeedAllCount(String MyJid){
        return sqLiteHelper.getNeedAllCountFromDB(MyJid,sqLiteHelper.getWritableDatabase());
    }
    public static int getNearlyCount(String MyJid){
        return sqLiteHelper.getNearlyAllcountFromDB(MyJid,sqLiteHelper.getWritableDatabase());
    }
    public static int getNewOrderAllCount(String MyJid){
        return sqLiteHelper.getNewOrderCount(MyJid,sqLiteHelper.getWritableDatabase());
    }
    public static int getLocalCount(String MyJId){
        // Total badge count is the sum of four counters. Example: 2 chat + 1 need + 0 nearly + 3
        // new order = 6. Notification and per-friend counts are not included.
        return getChatAllCount(MyJId)+getNeedAllCount(MyJId)+getNearlyCount(MyJId)+getNewOrderAllCount(MyJId);
    }


    public static void setChatAllCount(String MyJid,int size){
        sqLiteHelper.setChatAllCountToDB(MyJid,size,sqLiteHelper.getWritableDatabase());
    }
    public static void setNeedAllCount(String MyJid,int size){
        sqLiteHelper.setNeedAllCountToDB(MyJid,size,sqLiteHelper.getWritableDatabase());
    }
    public static void setNearlyAllCount(String MyJid,int size){
        // The helper takes the database before the size here, in setNewOrderAllCount and in
        // setTargetNotificationCount, but after it in the two setters above.
        sqLiteHelper.setNearlyAllCountToDB(MyJid,sqLiteHelper.getWritableDatabase(),size);
    }
    public static void setNewOrderAllCount(String MyJid,int size){
        sqLiteHelper.setNewOrderCount(MyJid,sqLiteHelper.getWritableDatabase(),size);
    }

    public static void setFriendUncheck(String MyJid,String MyNickName,String Myheader,String FriendJid,String FriendNickName,String Friendheader,int size){
        // Stores the nick names and header values of both sides along with the count for this pair
        // of jids.
        sqLiteHelper.setFriendChatUncheckCount(MyJid,MyNickName,Myheader,FriendJid,FriendNickName,Friendheader,size,sqLiteHelper.getWritableDatabase());
    }
    public static int getChatFriendUncheckCount(String MyJid,String FriendJid){
        return sqLiteHelper.getFriendChatUncheckCount(MyJid,FriendJid,sqLiteHelper.getWritableDatabase());
    }
    //通知消息数
    public static void setTargetNotificationCount(String MyJid,int size){
        sqLiteHelper.setTargetNotificationCount(MyJid,sqLiteHelper.getWritableDatabase(),size);
    }
    public static int getTargetNotificationCount(String MyJid){
        return sqLiteHelper.getTargetNoificationCount(MyJid,sqLiteHelper.getWritableDatabase());
    }
}
