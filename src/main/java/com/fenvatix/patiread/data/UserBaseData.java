/*
 * Parses a user's public profile from JSON and adds two derived values: an avatar address split
 * into picture and frame, and a tag computed from the official and role flags. The fixed
 * serialVersionUID keeps Java serialization of the whole object stable.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserBaseData implements Serializable{
	public static final String TAG = "com.fenvatix.patiread.data.UserBaseData";
	private static final long serialVersionUID = 1L;
	
//	-- avator 用户头像
//	-- head_portrait  用户头像
//	-- avator_head  用户头像
//	-- avator_frame  最新的头像框
//	-- id 用户ID
//	-- nick 用户昵称
//	-- sex 性别
//	-- grade 年级
//	-- level 等级
//	-- follow_num 被关注数
//	-- fans_num 粉丝数
//	-- flower_num 鲜花数
//	-- listen_num  听力数
//	-- is_follow 是否被关注
//	-- comment_num 评论数
//	-- feed_num 朋友圈数
//	-- read_num 阅读数
//	-- is_official 是否为官方号
//	-- role 用户角色: 2 为老师
//	-- win_rate 胜率
//	-- tag 标签: 1学生, 2老师, 3官方号
	
	public String id;
	public String tag;
	public String nick;
	public String avator;
	public String head_portrait;//用户头像
	public String avator_head;//用户头像
	public String avator_frame;//用户头像框
	public String sex;
	public String grade;
	public String level;
	public String follow_num;
	public String fans_num;
	public String flower_num;
	public String listen_num;
	public String comment_num;
	public String is_follow;
	public String feed_num;
	public String read_num;
	public String win_rate;
	public String is_official;
	public String role;
	public String isVip;
	
	public static UserBaseData parser(JsonObject jobj){
		if (jobj == null) {
			return null;
		}
		UserBaseData user = new UserBaseData();
		user.id = jobj.getString("id");
		user.nick = jobj.getString("nick");
		user.head_portrait = jobj.getString("head_portrait");
		user.avator = jobj.getString("avator");
		// When head_portrait is empty or absent, avator is used instead; TextUtils.isEmpty treats
		// null as empty, so avator_head stays null only when both are empty.
		if(TextUtils.isEmpty(user.head_portrait)){
			user.head_portrait = user.avator;
		}
		if(!TextUtils.isEmpty(user.head_portrait)){
			// Splits on a literal "?frame=" marker: "a.png?frame=b%2Fc.png" gives avator_head
			// "a.png" and avator_frame "b/c.png". With no marker, two markers, or a marker at the
			// very end (split drops trailing empty parts), the whole address becomes avator_head
			// and no frame is set.
			String[] head_frame = user.head_portrait.split("\\?frame=");
			if(head_frame.length==2){
				user.avator_head = head_frame[0];
				try {
					// UTF-8 is always supported, so this catch does not run in practice. A
					// malformed percent escape makes URLDecoder throw IllegalArgumentException,
					// which is not caught here.
					user.avator_frame = URLDecoder.decode(head_frame[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else {
				user.avator_head = user.head_portrait;
			}
		}
		user.sex = jobj.getString("sex");
		user.grade = jobj.getString("grade");
		user.level = jobj.getString("level");
		user.follow_num = jobj.getString("follow_num");
		user.fans_num = jobj.getString("fans_num");
		user.flower_num = jobj.getString("flower_num");
		user.listen_num = jobj.getString("listen_num");
		user.is_follow = jobj.getString("is_follow");
		user.comment_num = jobj.getString("comment_num");
		user.feed_num = jobj.getString("feed_num");
		user.role = jobj.getString("role");
		user.read_num = jobj.getString("read_num");
		user.win_rate = jobj.getString("win_rate");
		user.is_official = jobj.getString("is_official");
		user.isVip = jobj.getString("isVip");
		//角色
		if(TextUtils.equals(user.is_official, "1")){
			user.tag = "3";
		}else if (TextUtils.equals(user.role, "2")) {
			user.tag = "2";
		}else {
			user.tag = "1";
		}
		return user;
	}
	
	public boolean isTeacher(){
		if(TextUtils.equals(role, "2")){
			return true;
		}
		return false;
	}
	public boolean isOfficial(){
		if (TextUtils.equals(is_official, "1")) {
			return true;
		}
		return false;
	}
	/**
	 * Checks teacher before official, the reverse of the tag order. A user with role "2" and
	 * is_official "1" gets 1 here but tag "3".
	 */
	public int getRole(){
		if(isTeacher()){
			return 1;
		}
		if(isOfficial()){
			return 2;
		}
		return 0;
	}
}
