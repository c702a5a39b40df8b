/*
 * Parses the PTB balance page: the amount and history total as strings, and each history entry
 * through PTBTradeHstData.parse in array order. Null input gives null, and a missing or empty
 * history leaves hstList empty.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PatiBData {
	public String ptbAmount;
	public String hstTotal;
	public List<PTBTradeHstData> hstList = new ArrayList<>();
	
	public static PatiBData parse(JsonObject jo){
		if(jo==null)
			return null;
		PatiBData da = new PatiBData();
		da.ptbAmount = jo.getString("ptbAmount");
		da.hstTotal = jo.getString("hstTotal");
		JsonArray ja = jo.getJsonArray("hstList");
		if(ja!=null&&ja.size()>0){
			for(int i=0;i<ja.size();i++){
				da.hstList.add(PTBTradeHstData.parse((JsonObject) ja.get(i)));
			}
		}
		return da;
	}
}
