package com.norberen.jiayuclient.rtc;

import android.content.Context;

import com.norberen.jiayuclient.rtc.applib.domain.HXUser;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's side of the chat SDK: its start and the contact list, kept in memory.
 */
public class HXSDKHelper {

    private Map<String, HXUser> mContactList = new HashMap<>();

    /**
     * The chat SDK needs no setup here, so it is always ready.
     */
    public boolean onInit(Context context) {
        return true;
    }

    public Map<String, HXUser> getContactList() {
        return mContactList;
    }

    public void setContactList(Map<String, HXUser> contactList) {
        mContactList = contactList;
    }
}
