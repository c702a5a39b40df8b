/*
 * Parses a reading list page: total as a string, then each readList element into a
 * ReadInfoBaseData in array order; null input gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class MyReadListData {
	public static final String TAG = MyReadListData.class.getCanonicalName();
	public String total; // 阅读总数
	public ArrayList<ReadInfoBaseData> readList;

	public static MyReadListData parser(JsonObject dataObj) {
		if (dataObj == null)
			return null;
		MyReadListData data = new MyReadListData();
		data.total = dataObj.getString("total");
		JsonArray array = dataObj.getJsonArray("readList");
		// readList stays null when the array is missing or empty.
		if (array != null && array.size() > 0) {
			data.readList = new ArrayList<ReadInfoBaseData>();
			for (int i = 0; i < array.size(); i++)
				data.readList.add(ReadInfoBaseData.parser((JsonObject) array.get(i)));
		}
		return data;
	}
}
