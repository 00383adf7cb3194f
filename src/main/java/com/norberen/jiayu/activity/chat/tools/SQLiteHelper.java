/*
 * Owns the local SQLite database and its three tables. users holds friend rows per account,
 * message holds chat history per host and peer pair, and needmessage records whether each need id
 * has been viewed. The data methods take the SQLiteDatabase from the caller, so opening and
 * closing it stays with the caller. Rows are written with ContentValues and read back by fixed
 * column index, so those reads depend on the column order in the CREATE statements; flags are
 * stored as 0 or 1 integers using the constants below.
 */
package com.norberen.jiayu.activity.chat.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {

	// ==============================================================
	// 数据库名称版本：
	// ==============================================================

	// 数据库名称
	private static final String DATABASE_NAME = "jiayu_client.db";
	// 数据库版本
	private static final int SCHEMA_VERSION = 1;

	// ==============================================================
	// 用户表：
	// ==============================================================
	public static final String TABLE_USERS = "users";

	// 用户表创建语句
	private static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS users"
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "jid TEXT,"
			+ "nickName TEXT,"
			+ "header TEXT,"
			+ "friendJid TEXT,"
			+ "friendNickName TEXT," + "friendHeader TEXT)";

	// ==============================================================
	// 聊天记录表：
	// ==============================================================
	// 是否接收 1：收 0： 发
	public static final int IS_RECEIVE_TURE = 1;
	public static final int IS_RECEIVE_FALSE = 0;

	// 是否已读，1：已读 0：未读
	public static final int HAS_READED = 1;
	public static final int UN_READ = 0;

	public static final String TABLE_MESSAGE_RECORDE = "message";

	/**
	 * This column order sets the indexes used by getMessageList and getLastMessage: 0 _id, 1
	 * theHost, 2 otherSide, 3 content, 4 date, 5 isReceive, 6 type, 7 isChecked, 8 hasRead, 9
	 * howLong.
	 */
	private static final String CREATE_TABLE_MESSAGE_RECORDE = "CREATE TABLE IF NOT EXISTS message"
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "theHost TEXT,"
			+ "otherSide TEXT,"
			+ "content TEXT,"
			+ "date TEXT,"
			+ "isReceive INTEGER,"
			+ "type INTEGER,"
			+ "isChecked INTEGER," + "hasRead INTEGER," + "howLong TEXT)";
	// ==============================================================
	// 需求消息记录表：
	// ==============================================================

	public static final String TABBLE_NEED_MESSAGE = "needmessage";

	// 是否已查看，1：已查看 0：未查看
	public static final int IS_CHECKED = 1;
	/**
	 * Same 0 and 1 values as the read flags; the queries below bind the literal "0" for the
	 * unchecked state rather than these constants.
	 */
	public static final int UN_CHECK = 0;

	/**
	 * needId has no unique constraint, so adding the same id twice stores two rows, and
	 * updateNeedCheckState then marks both.
	 */
	private static final String CREATE_TABLE_NEED_MESSAGE = "CREATE TABLE IF NOT EXISTS needmessage"
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "needId TEXT,"
			+ "hasCheck INTEGER)";

	Context context;

	public SQLiteHelper(Context context) {
		// Passing SCHEMA_VERSION makes SQLiteOpenHelper call onCreate for a new file and onUpgrade
		// when the stored version is lower.
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
		this.context = context;
	}

	/**
	 * Runs only when the database file is first created; IF NOT EXISTS keeps a repeat run from
	 * failing on tables that already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建朋友表
		db.execSQL(CREATE_TABLE_USER);
		// 创建消息记录表
		db.execSQL(CREATE_TABLE_MESSAGE_RECORDE);
		// 创建需求消息记录表
		db.execSQL(CREATE_TABLE_NEED_MESSAGE);
	}

	/**
	 * Left empty, so raising SCHEMA_VERSION changes no existing tables; schema changes go through
	 * updateColumn or deleteDataBAse instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 执行表的更改操作
	 * 
	 * @param db
	 *            数据库实例
	 * @param Query
	 *            查询语句
	 */
	public void updateColumn(SQLiteDatabase db, String Query) {
		// Runs the statement as given, with no bind arguments and no result, so it suits ALTER or
		// other non-query SQL.
		db.execSQL(Query);
	}

	/**
	 * 添加一条消息
	 * 
	 * @param database
	 *            数据库
	 * @param chatMsgEntity
	 *            消息实体
	 */
	public void addMessage(SQLiteDatabase database,
			ChatMsgEntity chatMsgEntity) {
		int isReceive;
		// A received message is stored as isReceive 1 and a sent one as 0; the readers map 1 back
		// to true and anything else to false.
		if (chatMsgEntity.isComMeg()) {
			// 接收到的消息
			isReceive = IS_RECEIVE_TURE;
		} else {
			// 发出去的消息
			isReceive = IS_RECEIVE_FALSE;
		}
		// 初始化键值对
		ContentValues values = new ContentValues();
		// _id is left out so AUTOINCREMENT assigns it; that id is what undataVoiceReadState later
		// takes.
		values.put("theHost", chatMsgEntity.getTheHost());
		values.put("otherSide", chatMsgEntity.getOtherSide());
		values.put("content", chatMsgEntity.getContent());
		values.put("date", chatMsgEntity.getDate());
		values.put("isReceive", isReceive);
		values.put("type", chatMsgEntity.getType());
		values.put("howLong", chatMsgEntity.getHowLong());

		// 是否已查看
		if (chatMsgEntity.isCheck()) {
			values.put("isChecked", IS_CHECKED);
		} else {
			values.put("isChecked", UN_CHECK);
		}

		// 是否已读
		if (chatMsgEntity.isHasRead()) {
			values.put("hasRead", HAS_READED);
		} else {
			values.put("hasRead", UN_READ);
		}

		database.insert(TABLE_MESSAGE_RECORDE, null, values);
	}

	/**
	 * 添加一个朋友
	 * 
	 * @param database
	 *            数据库
	 * @param chatUser
	 *            ChatUser实例
	 */
	public void addUser(SQLiteDatabase database, ChatUser chatUser) {
		ContentValues values = new ContentValues();
		// 将里边的信息写入数据库
		values.put("jid", chatUser.getJid());
		values.put("nickName", chatUser.getNickName());
		values.put("header", chatUser.getHeader());
		values.put("friendJid", chatUser.getFriendJid());
		values.put("friendNickName", chatUser.getFriendNickName());
		values.put("friendHeader", chatUser.getFriendHeader());
		// Nothing checks for an existing row, so calling this twice for the same pair stores two
		// rows.
		database.insert(TABLE_USERS, null, values);
	}

	/**
	 * 删除本机账号下该朋友的记录
	 * 
	 * @param database
	 *            数据库
	 * @param hostJid
	 *            当前账号的jid
	 * @param otherJid
	 *            朋友的jid
	 * @return 总是返回true
	 */
	public boolean hasThisFriendsExist(SQLiteDatabase database, String hostJid,
			String otherJid) {

		// Removes every users row that matches both the account jid and the friend jid, whether
		// there is one or several.
		String sql = "jid=? and friendJid=?";
		String[] wjid = new String[] { hostJid,otherJid };
		database.delete(TABLE_USERS, sql, wjid);
		return true;

	}

	/**
	 * 
	 * 得到与某个好友的聊天记录
	 * 
	 * @param database
	 *            数据库
	 * @param hostJid
	 *            当前账号的jid
	 * @param otherJid
	 *            别人的账号
	 * @return 消息集合
	 */
	public List<ChatMsgEntity> getMessageList(SQLiteDatabase database,
			String hostJid, String otherJid, final int start, final int end) {

		// Rows come newest first by _id, so start and end are offsets from the newest: start 0 and
		// end 20 give the 20 latest messages, and start 20 and end 40 give the next 20.
		List<ChatMsgEntity> messageList = new ArrayList<ChatMsgEntity>();
		// 查询与该好友的消息，按id倒序
		Cursor cursor = database
				.rawQuery(
						"select * from message where theHost=? and otherSide=? ORDER BY _id DESC",
						new String[] { hostJid, otherJid });
		// 从开始移到开始的位置
		cursor.moveToPosition(start);
		ChatMsgEntity chatMsgEntity;
		// p counts positions from start, so the loop reads at most end minus start rows.
		int p = start;
		// Stops at the end of the rows, at a row whose theHost is null, or at end; a start past
		// the last row leaves the cursor after the last row, so the list comes back empty.
		while (!cursor.isAfterLast() && cursor.getString(1) != null
				&& p < end) {
			// 根据游标去创建聊天实体
			chatMsgEntity = new ChatMsgEntity();
			// 设置id
			chatMsgEntity.setId(cursor.getInt(0));
			// 设置本机的jid
			chatMsgEntity.setTheHost(cursor.getString(1));
			// 设置其他Jid
			chatMsgEntity.setOtherSide(cursor.getString(2));

			// 设置内容
			chatMsgEntity.setContent(cursor.getString(3));
			// 设置时间
			chatMsgEntity.setDate(cursor.getString(4));

			Log.i("data", cursor.getString(4));
			// 是否接收
			if (cursor.getInt(5) == IS_RECEIVE_TURE) {
				// 接收
				chatMsgEntity.setComMeg(true);
			} else {
				// 发送
				chatMsgEntity.setComMeg(false);
			}

			// 设置类型
			chatMsgEntity.setType(cursor.getInt(6));

			// 设置 是否已查看
			if (cursor.getInt(7) == IS_CHECKED) {
				chatMsgEntity.setCheck(true);
			} else {
				chatMsgEntity.setCheck(false);
			}

			// 设置时长
			chatMsgEntity.setHowLong(cursor.getInt(9));

			// 设置是否已读
			if (cursor.getInt(8) == HAS_READED) {
				chatMsgEntity.setHasRead(true);
			} else {
				chatMsgEntity.setHasRead(false);
			}
			// 将该条消息加入到消息集合中
			messageList.add(chatMsgEntity);
			// 光标移到下一个位置
			cursor.moveToNext();
			p++;
		}

		// 关闭游标
		cursor.close();

		// The cursor is closed before returning; the list may be empty but is never null.
		return messageList;
	}

	/**
	 * 根据提供的jid从表中获取到得到相应的朋友
	 * 
	 * @param database
	 *            数据库
	 * @param jid
	 *            要根据的jid
	 * @return 朋友
	 */
	public ChatUser getFriend(SQLiteDatabase database, String jid) {
		// 根据传进来的jid得到游标，并且在该结合中遍历
		Cursor cursor = database.rawQuery(
				"select * from users where friendJid=?", new String[] { jid });
		// 移到第一
		boolean isMoveToFirst = cursor.moveToFirst();
		// Only the first returned row is used, and only the friend fields (columns 4 to 6) are
		// filled. The lookup ignores the account jid, so a friend stored under several accounts
		// yields the first row the query returns.
		if (isMoveToFirst) {
			// 能找到该朋友的话
			ChatUser chatUser = new ChatUser();
			// 设置该朋友的jid
			chatUser.setFriendJid(cursor.getString(4));
			// 设置该朋友的用户昵称
			chatUser.setFriendNickName(cursor.getString(5));
			// 设置头像名称
			chatUser.setFriendHeader(cursor.getString(6));

			// 关闭游标
			cursor.close();

			return chatUser;

		}
		// 找不到该朋友
		cursor.close();
		// null means no users row has this friendJid.
		return null;
	}

	/**
	 * 
	 * 得到与之说过话的好友的列表
	 * 
	 * @param database
	 *            数据库
	 * @param jid
	 *            用户名的jid
	 * @return 朋友集合
	 */
	public List<ChatUser> getChatFriendsList(SQLiteDatabase database, String jid) {
		// At most 30 rows for this account, newest first by _id; an empty list when there are
		// none.
		List<ChatUser> chatUserList = new ArrayList<ChatUser>();
		// 根据jid得到好友列表的游标
		Cursor cursor = database
				.rawQuery(
						"select * from users where jid=? ORDER BY _id DESC limit 0,30",
						new String[] { jid });
		// 移动到第一条
		cursor.moveToFirst();
		ChatUser chatUser;
		while (!cursor.isAfterLast()) {
			// 新建一个ChatUser
			chatUser = new ChatUser();
			// 设置jid
			chatUser.setJid(cursor.getString(1));
			// 设置昵称
			chatUser.setNickName(cursor.getString(2));
			// 设置头像
			chatUser.setHeader(cursor.getString(3));
			// 设置朋友的jid
			chatUser.setFriendJid(cursor.getString(4));
			// 设置朋友的用户昵称
			chatUser.setFriendNickName(cursor.getString(5));
			// 设置朋友的头像
			chatUser.setFriendHeader(cursor.getString(6));

			chatUserList.add(chatUser);
			cursor.moveToNext();
		}
		// 关闭游标
		cursor.close();

		return chatUserList;
	}

	/**
	 * 得到本地数据库中该条聊天记录的最后一条消息
	 * 
	 * @param database
	 *            数据库
	 * @param hostJid
	 *            当前账号的jid
	 * @param otherJid
	 *            别人的账号
	 * @return 最后一条消息，没有则为null
	 */
	public ChatMsgEntity getLastMessage(SQLiteDatabase database,
			String hostJid, String otherJid) {
		// 查询与该好友的最新一条消息
		Cursor cursor = database
				.rawQuery(
						"select * from message where theHost=? and otherSide=? ORDER BY _id DESC limit 0,1",
						new String[] { hostJid, otherJid });
		// limit 0,1 returns only the newest row by _id, mapped with the same column indexes as
		// getMessageList.
		if (cursor.moveToFirst()) {

			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();

			// 根据游标去创建聊天实体
			// 设置id
			chatMsgEntity.setId(cursor.getInt(0));
			// 设置本机的jid
			chatMsgEntity.setTheHost(cursor.getString(1));
			// 设置其他Jid
			chatMsgEntity.setOtherSide(cursor.getString(2));

			// 设置内容
			chatMsgEntity.setContent(cursor.getString(3));
			// 设置时间
			chatMsgEntity.setDate(cursor.getString(4));

			// 是否接收
			if (cursor.getInt(5) == IS_RECEIVE_TURE) {
				// 接收
				chatMsgEntity.setComMeg(true);
			} else {
				// 发送
				chatMsgEntity.setComMeg(false);
			}

			// 设置类型
			chatMsgEntity.setType(cursor.getInt(6));

			// 设置 是否已查看
			if (cursor.getInt(7) == IS_CHECKED) {
				chatMsgEntity.setCheck(true);
			} else {
				chatMsgEntity.setCheck(false);
			}

			// 设置时长
			chatMsgEntity.setHowLong(cursor.getInt(9));

			// 设置是否已读
			if (cursor.getInt(8) == HAS_READED) {
				chatMsgEntity.setHasRead(true);
			} else {
				chatMsgEntity.setHasRead(false);
			}

			// 关闭游标
			cursor.close();

			return chatMsgEntity;

		}
		// Reached when the pair has no messages, so callers get null.
		cursor.close();

		return null;
	}

	/**
	 * 得到与某好友未查看的信息数
	 * 
	 * @param database
	 *            数据库
	 * @param hostJid
	 *            本机jid
	 * @param otherJid
	 *            另一端jid
	 * 
	 * 
	 * @return 未查看的信息数
	 */
	public int getUncheckedMessageNum(SQLiteDatabase database, String hostJid,
			String otherJid) {
		// 查询与该好友未查看的消息
		Cursor cursorc = database
				.rawQuery(
						"select * from message where theHost=? and otherSide=? and isChecked=? ",
						new String[] { hostJid, otherJid, "0" });
		// Counts by fetching every matching row and taking the cursor count. The flag is bound as
		// the string "0", which SQLite converts to 0 through the column's INTEGER affinity before
		// comparing.
		int num = cursorc.getCount();

		// 关闭游标
		cursorc.close();

		return num;

	}

	/**
	 * 得到本机账号所有未查看的信息数
	 * 
	 * @param database
	 * @param hostJid
	 * @return
	 */
	public int getAllMyUncheclMessageNum(SQLiteDatabase database, String hostJid) {

		// 查询本机账号未查看的消息
		Cursor cursorc = database.rawQuery(
				"select * from message where theHost=? and isChecked=? ",
				new String[] { hostJid, "0" });
		// Same counting as getUncheckedMessageNum, but across every peer of this account.
		int num = cursorc.getCount();

		// 关闭游标
		cursorc.close();

		return num;

	}

	/**
	 * 添加一个需求信息id到数据库
	 * 
	 * @param database
	 *            数据库
	 * @param needId
	 *            需求信息id
	 */
	public void addNeedMesage(SQLiteDatabase database, String needId) {
		ContentValues values = new ContentValues();
		values.put("needId", needId);
		// Each new need id starts as unviewed (0).
		values.put("hasCheck", UN_CHECK);
		database.insert(TABBLE_NEED_MESSAGE, null, values);
	}

	/**
	 * 得到未查看的需求信息数
	 * 
	 * @param database
	 * @return
	 */
	public int getUncheckNeedsCount(SQLiteDatabase database) {

		// 查询未查看的需求信息
		Cursor cursor = database.rawQuery(
				"select * from needmessage  where hasCheck=?",
				new String[] { "0" });

		// Counts unviewed rows over all need ids, with no account filter.
		int c = cursor.getCount();
		cursor.close();
		return c;
	}

	/**
	 * 删除消息记录表
	 */
	public void deleteDataBAse(SQLiteDatabase database) {
		// Has no IF EXISTS, but the table is recreated right after, so a second call still works.
		// onCreate runs only for a new database file, so the table is recreated here.
		database.execSQL("DROP TABLE message");
		database.execSQL(CREATE_TABLE_MESSAGE_RECORDE);
	}

	/**
	 * 将与某好友的未查看消息改为已查看
	 */
	public void undateUncheckedMessageNum(SQLiteDatabase database,
			String hostJid, String otherJid) {

		ContentValues values = new ContentValues();
		values.put("isChecked", IS_CHECKED);
		// 条件语句
		String whereClause = "theHost=? and otherSide=? and isChecked=?";

		// Every unviewed message between this pair becomes viewed, so getUncheckedMessageNum for
		// the pair returns 0 afterwards.
		String[] whereArgs = new String[] { hostJid, otherJid, "0" };

		// 进行更新
		database.update(TABLE_MESSAGE_RECORDE, values, whereClause, whereArgs);

	}

	/**
	 * 修改需求信息条目状态为已查看
	 * 
	 * @param database
	 *            数据库
	 * @param needId
	 *            需求信息的id
	 */
	public void updateNeedCheckState(SQLiteDatabase database, String needId) {
		// 根据需求id得到游标
		Cursor cursor = database.rawQuery(
				"select * from needmessage where needId=?",
				new String[] { needId });

		// When no row has this needId nothing is written; when several do, the update marks all of
		// them.
		if (cursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("hasCheck", IS_CHECKED);
			// 条件语句
			String whereClause = "needId=?";

			String[] whereArgs = new String[] { needId };

			// 进行更新
			database.update("needmessage", values, whereClause, whereArgs);
		}

		// 关闭游标
		cursor.close();

	}

	/**
	 * 改变用户的某条消息为已读
	 * 
	 * @param database
	 *            数据库
	 * @param id
	 *            要改变的语音的id
	 */
	public void undataVoiceReadState(SQLiteDatabase database, int id) {

		ContentValues values = new ContentValues();
		values.put("hasRead", HAS_READED);
		// 条件语句
		String whereClause = "_id=?";

		// id is the _id assigned at insert and read back into ChatMsgEntity by getMessageList or
		// getLastMessage.
		String[] whereArgs = new String[] { String.valueOf(id) };

		// 进行更新
		database.update(TABLE_MESSAGE_RECORDE, values, whereClause, whereArgs);
	}

}
