/*
 * Holds a page of reading texts to choose from, with a total, a background image URL and the
 * texts, each parsed by ReadTextBaseData.parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class ChooseReadTextListData {
    public static final String TAG = "com.fenvatix.patiread.data.ChooseReadTextListData";

    public String total;
    public String list_background_url;
    public ArrayList<ReadTextBaseData> readtextList;

    public static ChooseReadTextListData parser(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ChooseReadTextListData data = new ChooseReadTextListData();

        data.total = jsonObject.getString("total");
        data.list_background_url = jsonObject.getString("list_background_url");

        JsonArray mJsonArray = jsonObject.getJsonArray("readtextList");
        // Unlike the lists that are initialized at declaration elsewhere, readtextList stays null
        // when the array is missing or empty, so callers must check for null before iterating.
        if (mJsonArray != null && mJsonArray.size() > 0) {
            data.readtextList = new ArrayList<ReadTextBaseData>();
            for (int i = 0; i < mJsonArray.size(); i++) {
                data.readtextList.add(ReadTextBaseData.parser((JsonObject) mJsonArray.get(i)));
            }
        }

        return data;
    }
}
