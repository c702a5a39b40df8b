/*
 * Parses a total and the list of passed-level records, building each record with
 * ReadHistoryData.parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

/**
 * 闯关记录列表
 */
public class  ReadHistoryListData {
    public String total;// 数量
    /**
     * The list is created at declaration, so it is empty rather than null when the array is
     * missing or empty.
     */
    public ArrayList<ReadHistoryData> readHistory = new ArrayList<>();// 闯关记录

    public static ReadHistoryListData parser(JsonObject json) {
        if(json == null){
            return null;
        }

        ReadHistoryListData data = new ReadHistoryListData();
        // total is taken from the JSON as given and is not derived from the list size.
        data.total = json.getString("total");
        JsonArray array = json.getJsonArray("readHistory");
        if(array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                data.readHistory.add(ReadHistoryData.parser((JsonObject) array.get(i)));
            }
        }
    	return data;
    }

}
