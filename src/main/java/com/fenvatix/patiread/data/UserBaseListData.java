package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class UserBaseListData {
	public static final String TAG = "com.fenvatix.patiread.data.UserBaseListData";
	
//	-- total 列表总数
//	-- userList[]  用户列表
//	-- userList.avator 用户头像
//	-- userList.id 用户ID
//	-- userList.nick 用户昵称
//	-- userList. sex 性别
//	-- userList.grade 年级
//	-- userList.level 等级
//	-- userList.follow_num 被关注数
//	-- userList.fans_num 粉丝数
//	-- userList.flower_num 鲜花数
//	-- userList.listen_num  听力数
//	-- userList.is_follow 是否被关注
//	-- userList.comment_num 评论数 
//	-- userList.feed_num 朋友圈数
	
	public String total;
	public ArrayList<UserBaseData> userList;
	public String noResultsDesc;//没有结果说明
	
	/**
	 * userList stays null when "userList" is absent or empty, while total and noResultsDesc are
	 * still read. A null array element becomes a null entry, because UserBaseData.parser returns
	 * null for it.
	 */
	public static UserBaseListData parser(JsonObject jobj){
		if (jobj == null) {
			return null;
		} 
		UserBaseListData userlist = new UserBaseListData();
		userlist.total = jobj.getString("total");
		userlist.noResultsDesc = jobj.getString("noResultsDesc");
		JsonArray jUserlist = jobj.getJsonArray("userList");
		if (jUserlist != null && jUserlist.size() > 0) {
			int size = jUserlist.size();
			userlist.userList = new ArrayList<UserBaseData>();
			for (int i = 0; i < size; i++) {
				UserBaseData user = UserBaseData.parser((JsonObject) jUserlist.get(i));
				userlist.userList.add(user);
			}
		}
		return userlist;
	}
}
