/*
 * Parses a list of users who gave likes, with a total count; each array item becomes a
 * UserGiveData in order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class UserGiveListData {
	public static final String TAG = "com.fenvatix.patiread.data.UserGiveListData";
	
//	--total  条数
//	--userList[]  点赞用户列表(见用户点赞基础数据)
//	--userList.userInfo  用户信息(见用户基础数据)
//	--userList.give_num 观点赞数
	
	public String total;
	public ArrayList<UserGiveData> userList;
	
	/**
	 * userList is created only when the array has at least one element, so it is null, not empty,
	 * when the array is missing or empty. Each element must be a JSON object.
	 */
	public static UserGiveListData parser(JsonObject jobj){
		if (jobj == null) {
			return null;
		}
		UserGiveListData userGiveList = new UserGiveListData();
		userGiveList.total = jobj.getString("total");
		JsonArray jarray = jobj.getJsonArray("userList");
		if (jarray != null && jarray.size() > 0) {
			int size = jarray.size();
			userGiveList.userList = new ArrayList<UserGiveData>();
			for (int i = 0; i < size; i++) {
				UserGiveData userGive = UserGiveData.parser((JsonObject) jarray.get(i));
				userGiveList.userList.add(userGive);
			}
		}
		return userGiveList;
	}
}
