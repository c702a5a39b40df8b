/*
 * Parses a reward list with its total; each element becomes a UserRewardData in array order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class UserRewardListData {
	public static final String TAG = "com.fenvatix.patiread.data.UserRewardListData";
//	-- total  条数
//	-- rewardList[]  打赏列表
//	-- rewardList.userInfo  打赏者信息(见用户基础数据)
//	-- rewardList.amount  打赏的体魄币金额
	public String total;
	public ArrayList<UserRewardData> rewardList;
	
	/**
	 * rewardList stays null when the array is missing or empty, since it is created only inside
	 * the non-empty branch. Each element must be a JSON object, or the cast throws
	 * ClassCastException.
	 */
	public static UserRewardListData parser(JsonObject jobj){
		if (jobj == null) {
			return null;
		}
		UserRewardListData userRewardList = new UserRewardListData();
		userRewardList.total = jobj.getString("total");
		JsonArray jarray = jobj.getJsonArray("rewardList");
		if (jarray != null && jarray.size() > 0) {
			int size = jarray.size();
			userRewardList.rewardList = new ArrayList<UserRewardData>();
			for (int i = 0; i < size; i++) {
				UserRewardData userReward = UserRewardData.parser((JsonObject) jarray.get(i));
				userRewardList.rewardList.add(userReward);
			}
		}
		return userRewardList;
	}
}
