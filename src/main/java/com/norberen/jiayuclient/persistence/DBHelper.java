/*
 * Keeps one process-wide SQLite database whose file name ends in the jid read from UserController.
 * It wraps insert, query, update, delete and raw SQL. getInstance creates the singleton lazily.
 * forceGetInstance closes the current database and builds a new instance, so a changed jid is
 * picked up. The nested Helper opens the database writable when constructed and creates or
 * upgrades the five tables. Static cursor getters read a named column from the cursor's current
 * row.
 */
package com.norberen.jiayuclient.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.utils.DebugUtil;

public class DBHelper {
	private static DBHelper sqlhelper = null;
	private Helper helper = null;

	/**
	 * Raising this makes Android call Helper.onUpgrade on the next open, with the stored version
	 * as oldVersion.
	 */
	public final static int DATABASE_VERSION = 8;
	public final static String DATABASE_NAME = "Ruhoo";
	static SQLiteDatabase.CursorFactory factory = null;

	/**系统消息*/
	private static final String TB_CREATION_MESSAGE = "create table jiayu_system_message("
			+ "msgId integer primary key autoincrement,"
			+ "msgType integer,"
			+ "msgData text,"
			+ "msgStatus integer, msgDate datetime);";
	public static final String TBNAME_SYSTEM_MESSAGE = "jiayu_system_message";

	/**用户对应表*/
	private static final String TB_CREATION_USERMAP = "create table jiayu_user_map("
			+ "usrId integer primary key autoincrement,"
			+ "usrJid integer," 
			+ "usrType integer," 
			+ "usrAvatar text," 
			+ "usrNickName text);";
	public static final String TBNAME_USER_MAP = "jiayu_user_map";

	/**门店地图*/
	private static final String TB_CREATION_MERCHANTMAP = "create table jiayu_merchant_map("
			+ "_id integer primary key autoincrement,"
			+ "id text,"
			+ "distance text," 
			+ "header text," 
			+ "name text,"
			+ "lat text,"
			+ "lon text,"
			+ "address text)";

	public static final String TBNAME_MERCHANT_MAP = "jiayu_merchant_map";

	public final static String TB_CREATION_GOODSITEM = "create table jiayu_goods("
			+ "_id integer primary key autoincrement," 
			+ "id text,"
			+ "name text," 
			+ "price text," 
			+ "intro text,"
			+ "mId integer)";

	public final static String TBNAME_GOODS = "jiayu_goods";

	public final static String TB_CREATION_CART = "create table jiayu_cart("
			+ "_id integer primary key autoincrement," 
			+ "mId text,"
			+ "itemId text,"
			+ "date long)";
	public final static String TBNAME_CART = "jiayu_cart";

	/**
	 * Returns the existing instance even when another context is passed. With no instance and a
	 * null context it returns null.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (sqlhelper == null && context != null) {
			sqlhelper = new DBHelper(context);
		}
		return sqlhelper;
	}
	/**
	 * Closes the old helper before replacing it, then builds an instance that reads the jid again.
	 * Call getInstance afterwards to obtain it.
	 */
	public static synchronized void forceGetInstance(Context context) {
		if (sqlhelper != null && sqlhelper.helper != null) {
			sqlhelper.helper.close();
		}
		sqlhelper=new DBHelper(context);
	}
	/**
	 * The jid is fixed for the instance's lifetime; e.g. jid "1001" opens the file Ruhoo1001.
	 */
	private DBHelper(Context context) {
		String userName = UserController.getInstance().getUserInfo(context).jid;
		if (helper == null) {
			helper = new Helper(context, userName);
		}
	}

	/**
	 * Returns the new row id, or -1 when SQLite reports an error.
	 */
	public long insert(String table, ContentValues queryValues){
        return helper.database.insert(table,null,queryValues);
	}

	public Cursor simpleSelect(String tableName) {
		return helper.database.query(tableName, null, null, null, null, null, null);
	}

	public Cursor select(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return helper.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * True only when at least one row matched; a null selection deletes every row.
	 */
	public boolean delete(String table, String selection, String[] selectionArgs) {
		return helper.database.delete(table, selection, selectionArgs) > 0;
	}

	public boolean update(String table, ContentValues values, String where,
			String[] whereArgs) {
		return helper.database.update(table, values, where, whereArgs) > 0;
	}
	
	public Cursor rawQuery(String sql) {
		return helper.database.rawQuery(sql, null);
	}

	/**
	 * The cursor must be on a row and contain colName; getColumnIndex returns -1 for an absent
	 * column.
	 */
	public static int getCursorInt(Cursor cursor, String colName) {
		int colIndex = cursor.getColumnIndex(colName);
		return cursor.getInt(colIndex);
	}

	public static String getCursorString(Cursor cursor, String colName) {
		int colIndex = cursor.getColumnIndex(colName);
		return cursor.getString(colIndex);
	}

	public static long getCursorLong(Cursor cursor, String colName) {
		int colIndex = cursor.getColumnIndex(colName);
		return cursor.getLong(colIndex);
	}

	/**
	 * Any positive stored value reads as true. Zero and negative values read as false; e.g. 1
	 * gives true and -1 gives false.
	 */
	public static boolean getCursorBoolean(Cursor cursor, String colName) {
		int colIndex = cursor.getColumnIndex(colName);
		int inti = cursor.getInt(colIndex);
		return inti > 0 ? true : false;
	}

	static class Helper extends SQLiteOpenHelper {
		/**
		 * Runs after the superclass constructor has stored the name and version. It opens the file
		 * at construction time, running onCreate or onUpgrade first when needed.
		 */
		SQLiteDatabase database = getWritableDatabase();

		public Helper(Context context, String username) {
			super(context, DATABASE_NAME + username, factory,
					DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TB_CREATION_MESSAGE);
			db.execSQL(TB_CREATION_USERMAP);
			db.execSQL(TB_CREATION_MERCHANTMAP);
			db.execSQL(TB_CREATION_GOODSITEM);
			db.execSQL(TB_CREATION_CART);
		}

		public void onDropTable(SQLiteDatabase db, String table) {
			String sql = "DROP TABLE IF EXISTS " + table;
			db.execSQL(sql);
			DebugUtil.o("onDropTable");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// From version 5 or 6 only the system message table is created and the other tables
			// are kept. From 7, nothing changes.
			if (oldVersion >= 5 && oldVersion <= 6) {
				db.execSQL(TB_CREATION_MESSAGE);
			}
			// Below 5 every table is dropped and rebuilt, so all stored rows are lost; e.g.
			// upgrading from 3 to 8 takes only this branch.
			if(oldVersion<5){
				//5与更早版本兼容
				onDropTable(db, TBNAME_SYSTEM_MESSAGE);
				onDropTable(db, TBNAME_GOODS);
				onDropTable(db, TBNAME_USER_MAP);
				onDropTable(db, TBNAME_MERCHANT_MAP);
				onDropTable(db, TBNAME_CART);
				onCreate(db);
			}
		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}
	}
}
