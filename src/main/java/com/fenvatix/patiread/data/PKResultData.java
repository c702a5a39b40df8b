/*
 * Holds a PK result: both sides' scores and score ids, the winner id, and display names and heads.
 * It can be built from JSON or filled with fixed values.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;
import java.util.Random;

public class PKResultData implements Serializable {
	public String pk_id;
	public String readtext_id;
	public String rece_score;//pk接受方语音评分
	public String rece_rid;//pk接受方评分id
	public String spon_score;//pk发起方语音评分
	public String spon_rd;//pk发起方评分id
	public boolean is_win;//是否赢得pk
	public String win_uid;//赢得pk用户id（当赢得方为其它人时，用户id为空）
	public String rece_name;
	public String rece_head;
	public String spon_name;
	public String spon_head;

	/**
	 * Reads only the ids, scores and win_uid; names, heads and is_win stay at their defaults of
	 * null and false.
	 */
	public static PKResultData parser(JsonObject jo){
		if(jo==null)
			return null;
		PKResultData da = new PKResultData();
		da.pk_id = jo.getString("pk_id");
		da.readtext_id = jo.getString("readtext_id");
		da.rece_score = jo.getString("rece_score");
		da.rece_rid = jo.getString("rece_rid");
		da.spon_score = jo.getString("spon_score");
		da.spon_rd = jo.getString("spon_rd");
		da.win_uid = jo.getString("win_uid");
		return da;
	}

	/**
	 * Sets both scores to the same value along with fixed names and heads, and picks is_win at
	 * random, so each call may give a different outcome.
	 */
	public static PKResultData getData(){
		PKResultData da = new PKResultData();
		da.rece_score = "50";
		da.rece_name = "花满楼";
		da.rece_head = "https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=154129066,4114124182&fm=200&gp=0.jpg";
		da.spon_score = "50";
		da.spon_name = "陆小凤";
		da.spon_head = "https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=2524706664,1297936404&fm=27&gp=0.jpg";
		da.is_win = new Random().nextBoolean();
        return da;
    }
}
