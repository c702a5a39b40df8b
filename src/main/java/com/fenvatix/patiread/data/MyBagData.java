/*
 * Parses a bag response into two lists: treasureList elements become TreasureData through
 * TreasureData.parser, while messageList elements are kept as plain strings via toString.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class MyBagData
{
    public static final String TAG = MyBagData.class.getCanonicalName();
    public ArrayList<TreasureData> treasureList;
    public ArrayList<String> messageList;

    /**
     * 将json数据解析为对应的bean
     *
     * @param dataObj
     * @return
     */
    public static MyBagData parser(JsonObject dataObj)
    {
        if (dataObj == null)
            return null;
        MyBagData data = new MyBagData();
        JsonArray array = dataObj.getJsonArray("treasureList");
        // Each list is allocated only when its array is non-empty, so either field stays null when
        // the server sends no entries.
        if (array != null && array.size() > 0)
        {
            data.treasureList = new ArrayList<TreasureData>();
            for (int i = 0; i < array.size(); i++)
                data.treasureList.add(TreasureData.parser((JsonObject) array.get(i)));
        }

        // The same local array variable is reused for the second key.
        array = dataObj.getJsonArray("messageList");
        if (array != null && array.size() > 0)
        {
            data.messageList = new ArrayList<String>();
            for (int i = 0; i < array.size(); i++)
                data.messageList.add(array.get(i).toString());
        }
        return data;
    }
}
