/*
 * Reads and writes system messages in the local jiayu_system_message table through DBHelper. Each
 * message has a type, a date, a data string and a status, where 0 means unread and 1 means read.
 * Inserts keep whatever status the model carries, and updateMessageStatus only moves a row to
 * read. The list queries return either the latest message of each type, every message newest
 * first, or one type oldest first, and the count queries filter on unread status. Every query
 * copies its rows into new models and closes its cursor before returning.
 */
package com.norberen.jiayuclient.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norberen.jiayuclient.persistence.DBHelper;
import com.norberen.jiayuclient.persistence.SystemMessageModel;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageController {
    /**
     * The unread queries filter on STATUS_UNREAD, and updateMessageStatus writes STATUS_READ.
     */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;
    private static SystemMessageController mInstance;

    protected SystemMessageController(){}

    public static SystemMessageController getInstance(){
        if (mInstance == null){
            mInstance = new SystemMessageController();
        }
        return mInstance;
    }

    //获取系统消息(每种类型一条)
    public List<SystemMessageModel> getSystemMessageList(Context context){
        List<SystemMessageModel> datas = new ArrayList<>();
        // Groups rows by msgType. In SQLite, the plain columns of a query using max() come from
        // the row holding that maximum, so each type yields its newest message. Groups are then
        // ordered newest first: types 1 and 2 with latest dates 50 and 80 put the type 2 row
        // first.
        String sql = "select *, max(msgDate) from jiayu_system_message where msgType in (select distinct msgType from jiayu_system_message) group by msgType order by msgDate desc;";
        Cursor cursor = DBHelper.getInstance(context).rawQuery(sql);
        if (cursor.moveToFirst()) {
            do {
                SystemMessageModel systemMessageModel = new SystemMessageModel();
                // msgId is not read here or in getSystemMessages, so these models keep whatever
                // msgId they start with. Only getAllSystemMessageList fills it for use with
                // updateMessageStatus.
                systemMessageModel.msgData = DBHelper.getCursorString(cursor, "msgData");
                systemMessageModel.msgDate = DBHelper.getCursorLong(cursor, "msgDate");
                systemMessageModel.msgStatus = DBHelper.getCursorInt(cursor, "msgStatus");
                systemMessageModel.msgType = DBHelper.getCursorInt(cursor, "msgType");
                datas.add(systemMessageModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datas;
    }

    //获取所有的系统数据
    public List<SystemMessageModel> getAllSystemMessageList(Context context){
        List<SystemMessageModel> datas = new ArrayList<>();
        String sql = "select * from jiayu_system_message order by msgDate desc;";
        Cursor cursor = DBHelper.getInstance(context).rawQuery(sql);
        if (cursor.moveToFirst()) {
            do {
                SystemMessageModel systemMessageModel = new SystemMessageModel();
                systemMessageModel.msgId = DBHelper.getCursorInt(cursor, "msgId");
                systemMessageModel.msgData = DBHelper.getCursorString(cursor, "msgData");
                systemMessageModel.msgDate = DBHelper.getCursorLong(cursor, "msgDate");
                systemMessageModel.msgStatus = DBHelper.getCursorInt(cursor, "msgStatus");
                systemMessageModel.msgType = DBHelper.getCursorInt(cursor, "msgType");
                datas.add(systemMessageModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datas;
    }

    //根据msgType获取所有该类型的消息
    public List<SystemMessageModel> getSystemMessages(Context context, int msgType){
        List<SystemMessageModel> datas = new ArrayList<>();
        // Sorted oldest first by msgDate, unlike the two lists above.
        Cursor cursor = DBHelper.getInstance(context).select("jiayu_system_message",
                null,
                "msgType = ?",
                new String[]{String.valueOf(msgType)},
                null,
                null,
                "msgDate asc",
                null);

        if (cursor.moveToFirst()) {
            do {
                SystemMessageModel systemMessageModel = new SystemMessageModel();
                systemMessageModel.msgData = DBHelper.getCursorString(cursor, "msgData");
                systemMessageModel.msgDate = DBHelper.getCursorLong(cursor, "msgDate");
                systemMessageModel.msgStatus = DBHelper.getCursorInt(cursor, "msgStatus");
                systemMessageModel.msgType = DBHelper.getCursorInt(cursor, "msgType");
                datas.add(systemMessageModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datas;
    }

    public int getSystemMessageUnreadCount(Context context, int msgType){
        Cursor cursor = DBHelper.getInstance(context).select("jiayu_system_message",
                null,
                "msgType = ? and msgStatus = ?",
                new String[]{String.valueOf(msgType), String.valueOf(STATUS_UNREAD)},
                null,
                null,
                "msgDate asc",
                null);
        // The row count of the filtered cursor is the unread count for that type, and it is 0 when
        // no rows match.
        int unreadCount = cursor.getCount();
        cursor.close();
        return unreadCount;
    }

    public boolean getIfExistUnReadSystemMsg(Context context){
        Cursor cursor = DBHelper.getInstance(context).select("jiayu_system_message",
                null,
                "msgStatus = ?",
                new String[]{String.valueOf(STATUS_UNREAD)},
                null,
                null,
                null,
                null);
        int count = cursor.getCount();
        cursor.close();
        // True when at least one message of any type is unread.
        return count > 0;
    }

    /**
     * Returns 0 without touching the database when the model is null; otherwise returns whatever
     * DBHelper.insert returns. msgId is not written, so its value is left to the table.
     */
    public long insertNewSystemMessage(Context context, SystemMessageModel systemMessageModel){
        long id = 0;
        if (systemMessageModel != null){
            ContentValues contentValues = new ContentValues();
            contentValues.put("msgData", systemMessageModel.msgData);
            contentValues.put("msgDate", systemMessageModel.msgDate);
            contentValues.put("msgStatus", systemMessageModel.msgStatus);
            contentValues.put("msgType", systemMessageModel.msgType);
            id = DBHelper.getInstance(context).insert("jiayu_system_message", contentValues);
        }
        return id;
    }

    public void updateMessageStatus(Context context, int msgId){
        ContentValues values = new ContentValues();
        values.put("msgStatus", SystemMessageController.STATUS_READ);
        // Marks one row as read by msgId. This class never sets a row back to unread.
        DBHelper.getInstance(context).update("jiayu_system_message", values, " msgId=? ", new String[]{String.valueOf(msgId)});
    }
}
