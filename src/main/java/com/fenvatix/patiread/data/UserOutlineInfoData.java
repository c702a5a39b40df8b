/*
 * Reads a short user summary from JSON, used nested in teacher and ranking records, and splits its
 * avatar address into picture and frame as UserBaseData does. Unlike UserBaseData, tag is taken
 * straight from the JSON, not derived.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserOutlineInfoData implements Serializable{
//	-- userinfo.id   用户ID
//	-- userinfo.nick   用户昵称
//	-- userinfo.avator   头像地址
//	-- userinfo.avator_head 用户头像
//	-- userinfo.avator_frame 最新的头像框
//	-- userinfo.level   等级
//	-- userinfo.tag   用户标签: 1学生, 2老师, 3官方号, 4会员
	
	public String id;
	public String nick;
	public String avator;
	public String avator_head;
	public String avator_frame;
	public String level;
	public String tag;
	public String isVip;
	
	public static UserOutlineInfoData parse(JsonObject jobj) {
		if (jobj == null) {
			return null;
		}
		UserOutlineInfoData user = new UserOutlineInfoData();
		user.id = jobj.getString("id");
		user.nick = jobj.getString("nick");
		// Chooses the key by the avator value: when it is empty, head_portrait is read instead, so
		// a set head_portrait still yields an address.
		String avatext = "avator";
		String avator = jobj.getString(avatext);
		if (TextUtils.isEmpty(avator)) {
			avatext = "head_portrait";
		}
		user.avator = jobj.getString(avatext);
		if(!TextUtils.isEmpty(user.avator)){
			// Uses the same literal "?frame=" split. Exactly two parts give avator_head and a
			// URL-decoded avator_frame; any other count keeps the whole address as avator_head.
			String[] head_frame = user.avator.split("\\?frame=");
			if(head_frame.length==2){
				user.avator_head = head_frame[0];
				try {
					user.avator_frame = URLDecoder.decode(head_frame[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else {
				user.avator_head = user.avator;
			}
		}

		user.level = jobj.getString("level");
		user.tag = jobj.getString("tag");
		user.isVip = jobj.getString("isVip");
		return user;
	}
}
