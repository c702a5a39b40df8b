/*
 * Parses the reading-square feed from JSON: total count, empty-result text, a tips key-value pair,
 * the reading list, a new-message flag, ad data, a class-joined flag and teacher status.
 * KeyValueData, ReadInfoBaseData and adObjectList parse the nested parts.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

/**
 * 朗读广场的 Data
 *
 */
public class SquareReadListData {
    public static final String TAG = "com.fenvatix.patiread.data.SquareReadListData";

    //@json
    public String teacherStatus;
    //@json广告
    public adObjectList adObject;
    //@json
    public String showNewMessage;
    //@json是否加入班级
    public String isJoinClass;
    //@json
    public ArrayList<ReadInfoBaseData> readList;
    //@json
    public KeyValueData tipsMessage;
    //@json
    public String noResultsDesc;
    //@json朗读总条数
    public String total;

    public static SquareReadListData parser(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        SquareReadListData data = new SquareReadListData();
        data.total = obj.getString("total");
        data.noResultsDesc = obj.getString("noResultsDesc");
        data.tipsMessage = KeyValueData.parser(obj.getJsonObject("tipsMessage"));
        // The list is created only inside the size check, so for a missing or empty readList array
        // data.readList stays null rather than empty, and callers must check it before iterating;
        // total and the other fields are still filled.
        JsonArray readList = obj.getJsonArray("readList");
        if (readList != null && readList.size() > 0) {
            data.readList = new ArrayList<ReadInfoBaseData>();
            for (int i = 0; i < readList.size(); i++) {
                data.readList.add(ReadInfoBaseData.parser((JsonObject) readList.get(i)));
            }
        }
        data.showNewMessage = obj.getString("showNewMessage");
        data.adObject = adObjectList.parserAD(obj.getJsonObject("adObject"));
        data.isJoinClass = obj.getString("isJoinClass");
        data.teacherStatus = obj.getString("teacherStatus");
        return data;
    }
}
