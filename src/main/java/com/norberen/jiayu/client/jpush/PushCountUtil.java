/*
 * Keeps a chat count and a need count in the private "pushInfo" SharedPreferences and offers their
 * sum. getInstance must run first, because it stores the context and creates the preferences and
 * editor that every other static method uses; before that call they are null. Counts that were
 * never set read as 0.
 */
package com.norberen.jiayu.client.jpush;

import android.content.Context;
import android.content.SharedPreferences;

public class PushCountUtil {
    public static Context mContext;
    static SharedPreferences sp;
    static SharedPreferences.Editor editor;

    public static void getInstance(Context context) {
        mContext = context;
        sp = mContext.getSharedPreferences("pushInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * The key "chatAllCout" is spelled the same way in setChatAllCount; both must change together
     * or stored counts will no longer be found.
     */
    public static int getChatAllCount() {
        int chatAllCout = sp.getInt("chatAllCout", 0);
        return chatAllCout;
    }

    public static int getNeedAllCount() {
        int needAllCount = sp.getInt("needAllCount", 0);
        return needAllCount;
    }
    public static int getLocalCount() {
        // Example: a chat count of 3 and a need count of 2 give 5.
        return getChatAllCount() + getNeedAllCount();
    }
    public static void setChatAllCount(int chatAllCount) {
        editor.putInt("chatAllCout", chatAllCount);
        // commit writes synchronously, so the value is stored before the setter returns.
        editor.commit();
    }

    public static void setNeedAllCount(int needAllCount) {
        editor.putInt("needAllCount", needAllCount);
        editor.commit();
    }

}
