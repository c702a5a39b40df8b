/*
 * Reads one user's ranking summary from a JSON object: ptb, PK and score ranks, win and loss
 * counts, VIP flag, avatar and frame, plus nested share info; null input gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 我的排名
 */
public class MyRankingData {

	public String user_id; // 用户id

	public String nick; // 用户昵称

	public String head_portraits; // 用户头像

	public String ptb_num; // 贝果

	public String ptb_rank; // 排名

	public String win_num; // 胜

	public String fail_num; // 败

	public String win_rate; // 胜率

	public String pk_rank; // pk排行

	public String score_max; // 最高分数

	public String score_ran; // 成就排名

	public String isVip;//是否为vip用户
	
	public ShareData shareData;
	
	public String avator_frame;

	public static MyRankingData parse(JsonObject obj) {
		if(obj == null) return null;
		MyRankingData data = new MyRankingData();
		data.user_id = obj.getString("user_id");
		data.nick = obj.getString("nick");
		// Several fields take differently named keys: avator into head_portraits, ptb_amount into
		// ptb_num and score_rank into score_ran, so renaming a field does not change which key is
		// read.
		data.head_portraits = obj.getString("avator");
		data.avator_frame = obj.getString("avator_frame");
		data.ptb_num = obj.getString("ptb_amount");
		data.ptb_rank = obj.getString("ptb_rank");
		data.win_num = obj.getString("win_num");
		data.fail_num = obj.getString("fail_num");
		data.win_rate = obj.getString("win_rate");
		data.pk_rank = obj.getString("pk_rank");
		data.score_max = obj.getString("score_max");
		data.score_ran = obj.getString("score_rank");
		data.isVip = obj.getString("isVip");
		data.shareData = ShareData.parser(obj.getJsonObject("shareInfo"));
		
		return data;
	}

}
