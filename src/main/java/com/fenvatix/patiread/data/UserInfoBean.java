/*
 * Adds grade to the outline user data and builds itself from a JSON object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 用户简要信息，即 UserOutlineInfoData 加上年级 grade。
 */
public class UserInfoBean extends UserOutlineInfoData {
	public String grade;

	/**
	 * Returns null for null input. The shared fields are parsed by UserOutlineInfoData.parse.
	 */
	public static UserInfoBean parser(JsonObject jobj) {
		UserOutlineInfoData outline = parse(jobj);
		if (outline == null) {
			return null;
		}
		// Each shared field is copied by hand, so a field that exists only on UserOutlineInfoData
		// stays unset on the result.
		UserInfoBean user = new UserInfoBean();
		user.id = outline.id;
		user.nick = outline.nick;
		user.avator = outline.avator;
		user.avator_head = outline.avator_head;
		user.avator_frame = outline.avator_frame;
		user.level = outline.level;
		user.tag = outline.tag;
		user.isVip = outline.isVip;
		// grade is read straight from jobj, while the shared fields came through parse.
		user.grade = jobj.getString("grade");
		return user;
	}
}
