/*
 * Pairs a user's profile, parsed by UserBaseData.parser, with their like count give_num; a null
 * object gives a null result.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class UserGiveData {
	public static final String TAG = "com.fenvatix.patiread.data.UserGiveData";
	
//	--userInfo 用户信息(见用户基础数据)
//	--give_num 观点赞数
	
	public String give_num;
	public UserBaseData userInfo;
	
	public static UserGiveData parser(JsonObject jobj){
		if (jobj == null){
			return null;
		}
		UserGiveData userGive = new UserGiveData();
		userGive.give_num = jobj.getString("give_num");
		userGive.userInfo = UserBaseData.parser(jobj.getJsonObject("userInfo"));
		return userGive;
	}
}
