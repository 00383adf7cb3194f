package com.norberen.jiayuclient.rtc.applib.db;

import android.content.Context;

import com.norberen.jiayuclient.rtc.applib.domain.HXUser;

import java.util.List;

/**
 * Where the contact list would be stored. The list lives in memory (HXSDKHelper) and nothing
 * reads a stored copy back, so nothing is written.
 */
public class HXUserDao {

    public HXUserDao(Context context) {
    }

    public void saveContactList(List<HXUser> contactList) {
    }
}
