/*
 * Serializable follower profile: user id, nickname, header, brand icon and gender code.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;

public class FanModel implements Serializable {
	public String system_user_id;
	public String nick_name;//昵称
	public String header;//头像
	public String brand_icon;//车协品牌头像
	public String gender;//1男2女
}
