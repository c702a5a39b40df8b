/*
 * Parses the startScreen array into a list of StartScreenData, one per element.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

/**
 * 启动屏列表
 *
 */
public class StartScreenListData {
    /**
     * Created eagerly, so it is never null after parsing; an absent or empty array leaves it
     * empty.
     */
    public ArrayList<StartScreenData> startScreen = new ArrayList<StartScreenData>();

    public static StartScreenListData parser(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        StartScreenListData data = new StartScreenListData();
        JsonArray startScreenList = jsonObject.getJsonArray("startScreen");
        if (startScreenList != null && startScreenList.size() > 0) {
            for (int i = 0; i < startScreenList.size(); i++) {
                // Each element is cast to JsonObject before StartScreenData.parser, so a
                // non-object element throws ClassCastException.
                data.startScreen.add(StartScreenData.parser((JsonObject) startScreenList.get(i)));
            }
        }
        return data;
    }

}
