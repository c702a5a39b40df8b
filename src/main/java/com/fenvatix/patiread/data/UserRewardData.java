/*
 * Pairs the giver's profile, parsed by UserBaseData.parser, with the reward amount as a string; a
 * null object gives a null result.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class UserRewardData {
//	--userInfo 用户信息(见用户基础数据)
//	--amount 金额
	public UserBaseData userInfo;
	public String amount;
	
	public static UserRewardData parser(JsonObject jobj){
		if (jobj == null) {
			return null;
		}
		UserRewardData userReward = new UserRewardData();
		userReward.userInfo = UserBaseData.parser(jobj.getJsonObject("userInfo"));
		userReward.amount = jobj.getString("amount");
		return userReward;
	}
}
