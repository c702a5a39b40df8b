/*
 * Holds one user's overall ranking row. It has a summary from UserOutlineInfoData.parse, counts of
 * listening, comments and flowers, ranks in listening, reading, recitation and correction, and a
 * score.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class UserTotalRankingData {
//	--userinfo 用户信息(见用户基本信息)
//	--listen_num 听力次数
//	--comment_num 观点数
//	--flower_num  鲜花数
//	--listen  听力排名
//	--read  阅读排名
//	--recite  背诵排名
//	--correct  纠错排名
//	--score  分数
	
	public UserOutlineInfoData userinfo;
	public String listen_num;
	public String comment_num;
	public String flower_num;
	public String listen;
	public String read;
	public String recite;
	public String correct;
	public String score;
	
	/**
	 * Returns null for a null input. Every count and rank is kept as a string, so sorting by them
	 * needs a numeric conversion first, since "10" sorts before "9" as text.
	 */
	public static UserTotalRankingData parser(JsonObject jobj) {
		if (jobj == null) {
			return null;
		}
		UserTotalRankingData userTotal = new UserTotalRankingData();
		userTotal.userinfo = UserOutlineInfoData.parse(jobj.getJsonObject("userinfo"));
		userTotal.listen_num = jobj.getString("listen_num");
		userTotal.comment_num = jobj.getString("comment_num");
		userTotal.flower_num = jobj.getString("flower_num");
		userTotal.listen = jobj.getString("listen");
		userTotal.read = jobj.getString("read");
		userTotal.recite = jobj.getString("recite");
		userTotal.correct = jobj.getString("correct");
		userTotal.score = jobj.getString("score");
		return userTotal;
	}
	
}
