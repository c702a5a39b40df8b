/*
 * Parses the ptb page: amount and history count as strings, then each hstList element into a
 * PTBTradeHstData.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的贝果
 */
public class MyPTBPageData {
	
	public String ptbAmount;  //贝果数量
	
	public String hstTotal; //当前账户流水数量

	/**
	 * Created up front, so hstList is empty, never null, when the array is absent; hstTotal is the
	 * server's count and is not checked against the list's size.
	 */
	public List<PTBTradeHstData> hstList = new ArrayList<PTBTradeHstData>();

	public static MyPTBPageData parser(JsonObject dataObj) {
		if(dataObj == null)return null;
		MyPTBPageData data = new MyPTBPageData();
		data.ptbAmount = dataObj.getString("ptbAmount");
		data.hstTotal = dataObj.getString("hstTotal");
		JsonArray array = dataObj.getJsonArray("hstList");
		if(array!=null && array.size()>0){
			for(int i=0;i<array.size();i++)
				data.hstList.add(PTBTradeHstData.parse((JsonObject)array.get(i)));
		}
		return data;
	}
}
