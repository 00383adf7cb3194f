/*
 * Collects shared string keys and integer codes as public static final values with no logic, so
 * other classes compare against these names instead of repeating literals.
 */
package com.norberen.jiayu.merchant.staticdata;

public class GlobalStaticData {
	/**
	 * The two action values differ only in their personal or global part, so an exact string match
	 * keeps the two kinds apart.
	 */
	public static final String SEND_PERSONAL_BROAD_CAST="action_personal_message";
	public static final String SEND_GLOBAL_BROAD_CAST="action_global_message";
	
	public static final String TYPE="type";

	public static final String FROM="from";

	public static final String CONTENT="content";
	
	public static final String CHAT_ALL_COUNT="chatAllCout";
	public static final String PUSH_INFO="pushInfo";
	public static final String NEED_ALL_COUNT="needAllCount";
	
	public static final String Setting_Message_New_Notify="newMessage";
	public static final String Setting_Message_System_Notify="systemMessage";
	public static final String Setting_Message_Stranger_Notify="strangerMessage";
	public static final String Setting_Private_Nearbt_Access="nearbyAccess";
	public static final String Setting_Private_AddFriend="addFriend";
	public static final String Setting_Preference_Name="Setting";
	

	
	/**
	 * At 1000, BREAK_LOW_REQUEST_CODE sits well above the result codes 1 to 4 below, so the two
	 * sets cannot clash.
	 */
	public static final int  BREAK_LOW_REQUEST_CODE = 1000;
	public static final int  PHOTO_RESULT_CODE = 1;

	public static final int  PHOTO_ALBUM_RESULT_CODE = 2;

	public static final int  SELECT_CAR_RESULT_CODE = 3;

	public static final int  SELECT_ITEM_RESULT_CODE = 4;
	
	public static final String  ADD_CAR_REQUEST = "addCar";
	/**
	 * Brand, series and model take 1, 2 and 3, written in hex, in that selection order.
	 */
	public static final int CAR_BRAND_CODE = 0x01;
	public static final int CAR_SERIES_CODE = 0x02;
	public static final int CAR_MODEL_CODE = 0x03;
}
