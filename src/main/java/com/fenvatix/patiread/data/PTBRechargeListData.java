/*
 * Parses the recharge item list through PTBItemData.parser in array order; null input gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class PTBRechargeListData {
	public ArrayList<PTBItemData> ptbList;
	
	public static PTBRechargeListData parser(JsonObject jo){
		if(jo==null)
			return null;
		PTBRechargeListData da = new PTBRechargeListData();
		JsonArray ja = jo.getJsonArray("ptbList");
		if(ja!=null&&ja.size()>0){
			// The list is created only when the array has items, so ptbList stays null, not empty,
			// for a missing or empty array.
			da.ptbList = new ArrayList<>();
			for(int i = 0; i<ja.size(); i++){
				da.ptbList.add(PTBItemData.parser((JsonObject) ja.get(i)));
			}
		}
		return da;
	}
	
	
}
