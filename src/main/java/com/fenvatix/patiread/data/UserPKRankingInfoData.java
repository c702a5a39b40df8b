/*
 * Holds one row of a PK ranking: a user summary from UserOutlineInfoData.parse plus win and loss
 * counts, win rate and rank, all as strings. A null object gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class UserPKRankingInfoData {
//	--userinfo 用户信息(见用户基本信息)
//	--win 胜场
//	--lost 失败场
//	--winRate 胜率
//	--ranking 排名
	
	public UserOutlineInfoData userinfo;
	public String win;
	public String lost;
	public String winRate;
	public String ranking;
	
	public static UserPKRankingInfoData parser(JsonObject jobj) {
		if (jobj == null) {
			return null;
		}
		UserPKRankingInfoData userPK = new UserPKRankingInfoData();
		userPK.userinfo = UserOutlineInfoData.parse(jobj.getJsonObject("userinfo"));
		userPK.win = jobj.getString("win");
		userPK.lost = jobj.getString("lost");
		userPK.winRate = jobj.getString("winRate");
		userPK.ranking = jobj.getString("ranking");
		return userPK;
	}
	
}
