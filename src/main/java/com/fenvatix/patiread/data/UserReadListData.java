/*
 * Parses a user's reading history: the total, a no-results message and ReadInfoBaseData items in
 * server order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class UserReadListData {
	public static final String TAG = "com.fenvatix.patiread.data.UserReadListData";
	
//	--total  总阅读次数
//	--readList[]  阅读列表
	
	public String total;
	public ArrayList<ReadInfoBaseData> readList;
	public String noResultsDesc;//没有结果说明
	
	/**
	 * Returns null only for a null input. readList is created only for a non-empty array, so
	 * callers must expect null, not an empty list, when there is nothing to show.
	 */
	public static UserReadListData parser(JsonObject jobj){
		if (jobj == null) {
			return null;
		}
		UserReadListData listdata = new UserReadListData();
		listdata.noResultsDesc = jobj.getString("noResultsDesc");
		listdata.total = jobj.getString("total");
		JsonArray jreadlist = jobj.getJsonArray("readList");
		if (jreadlist != null && jreadlist.size() > 0) {
			int size = jreadlist.size();
			listdata.readList = new ArrayList<ReadInfoBaseData>();
			for (int i = 0; i < size; i++) {
				ReadInfoBaseData baseinfo = ReadInfoBaseData.parser((JsonObject) jreadlist.get(i));
				listdata.readList.add(baseinfo);
			}
		}
		return listdata;
	}
}
