/*
 * Parses the PK index page into a ranking list in array order and the current user's own entry,
 * both through UserOutlineInfoData.parse. Null input gives null, and a missing ranking array
 * leaves the list empty.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class PKIndexPageData {
	public ArrayList<UserOutlineInfoData> pkRanking = new ArrayList<>();
	public UserOutlineInfoData userInfo;

	public static PKIndexPageData parser(JsonObject jo){
		if(jo==null)
			return null;
		PKIndexPageData da = new PKIndexPageData();
		JsonArray ja = jo.getJsonArray("pkRanking");
		if(ja!=null &&ja.size()>0){
			for(int i=0;i<ja.size();i++){
				da.pkRanking.add(UserOutlineInfoData.parse((JsonObject) ja.get(i)));
			}
		}
		da.userInfo = UserOutlineInfoData.parse(jo.getJsonObject("userInfo"));
		return da;
	}
}
