/*
 * Parses a ranking response into the caller's own ranking value and entry, plus the ordered list
 * of other entries. Each entry is built by ReadInfoBaseData.parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

/**
 * 排名列表
 */
public class RankingListData {
    public static final String TAG = "com.fenvatix.patiread.data.RankingListData";

    public String myRankingValue;
    public ReadInfoBaseData myRankingInfo;//自己信息
    public ArrayList<ReadInfoBaseData> rankingList;// 排名数组

    public static RankingListData parser(JsonObject jsonObject){
        if(jsonObject == null){
            return null;
        }

        RankingListData data = new RankingListData();
        data.myRankingValue = jsonObject.getString("myRankingValue");
        data.myRankingInfo = ReadInfoBaseData.parser(jsonObject.getJsonObject("myRankingInfo"));
        JsonArray array = jsonObject.getJsonArray("rankingList");
        // rankingList stays null when the array is missing or empty, so readers must null-check it
        // rather than test for an empty list.
        if(array != null && array.size() > 0){
            data.rankingList = new ArrayList<ReadInfoBaseData>();
            for(int i = 0; i < array.size(); i ++){
                // Each element is cast to JsonObject, so the array is expected to hold objects
                // only.
                data.rankingList.add(ReadInfoBaseData.parser((JsonObject) array.get(i)));
            }
        }
        return data;
    }

}
