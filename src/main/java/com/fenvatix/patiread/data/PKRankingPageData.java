package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class PKRankingPageData {
	public String total;
	public ArrayList<UserPKRankingInfoData> list = new ArrayList<>();
	public UserPKRankingInfoData userRankingInfo;

	/**
	 * Returns null for null input. list stays empty when absent, and total and userRankingInfo are
	 * read independently of it.
	 */
	public static PKRankingPageData parser(JsonObject jo){
		if(jo==null)
			return null;
		PKRankingPageData da = new PKRankingPageData();
		JsonArray ja = jo.getJsonArray("list");
		if(ja!=null && ja.size()>0){
			for(int i=0;i<ja.size();i++){
				da.list.add(UserPKRankingInfoData.parser((JsonObject) ja.get(i)));
			}
		}
		da.total = jo.getString("total");
		da.userRankingInfo = UserPKRankingInfoData.parser(jo.getJsonObject("userRankingInfo"));
		return da;
	}
}
