package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * Teacher profile. User fields come from the nested "user" object through
 * UserOutlineInfoData.parse, which returns null when that object is null, so check user before
 * use.
 */
public class TeacherData {

//	-- certificate_url 铅笔君证书图片地址
//	-- realname 真实姓名
//	-- school 学校
//	-- user.id  铅笔君ID
//	-- user.nick 教师昵称
//	-- user.head_portrait 教师头像
//	-- user.avator   教师头像
//	-- user.avator_head  教师头像
//	-- user.avator_frame 最新的头像框
//	-- user.level 等级

	public UserOutlineInfoData user;
	public String realname;
	public String school;
	public String certificate_url;
	
	public static TeacherData parse(JsonObject jobj)
	{
		if(jobj == null)
			return null;
		TeacherData data = new TeacherData();
		data.user = UserOutlineInfoData.parse(jobj.getJsonObject("user"));
		data.realname = jobj.getString("realname");
		data.school = jobj.getString("school");
		data.certificate_url = jobj.getString("certificate_url");
		return data;
	}
}
