/*
 * Copies a user's account details from JSON into plain strings, including username, mobile,
 * birthday, location and VIP flag.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class UserData {
	public static final String TAG = "com.fenvatix.patiread.data.UserData";
//	-- user.id 用户Id
//	-- user.username 用户名
//	-- user.mobile 手机
//	-- user.nick 用户昵称
//	-- user.sex  性别
//	-- user.birthday 生日
//	-- user.grade 年级
//	-- user.province 省份
//	-- user.city 城市
//	-- user.isVip 是否会员
//	-- user.head_portrait 用户头像
	
	public String id;
	public String username;
	public String mobile;
	public String nick;
	public String sex;
	public String birthday;
	public String grade;
	public String province;
	public String city;
	public String isVip;
	public String head_portrait;
	
	/**
	 * Returns null for a null input. Unlike UserBaseData, it does no avatar splitting or tag
	 * derivation, so head_portrait is kept exactly as sent, including any frame marker.
	 */
	public static UserData parser(JsonObject jobj){
		if (jobj == null ) {
			return null;
		}
		UserData user = new UserData();
		user.id = jobj.getString("id");
		user.username = jobj.getString("username");
		user.mobile = jobj.getString("mobile");
		user.nick = jobj.getString("nick");
		user.head_portrait = jobj.getString("head_portrait");
		user.sex = jobj.getString("sex");
		user.birthday = jobj.getString("birthday");
		user.grade = jobj.getString("grade");
		user.province = jobj.getString("province");
		user.city = jobj.getString("city");
		user.isVip = jobj.getString("isVip");
		return user;
	}
}
