/*
 * Collects the options for making a plan, namely cycles, works per week and categories, from a
 * JSON object, with cycles and number parsed by ObjectData.parse and category by
 * OptionData.parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class MakePlansPageData {
    /**
     * All three lists start empty, so a missing or empty array yields an empty list, never null.
     */
    public ArrayList<ObjectData> cycles = new ArrayList<>();//周期.
    public ArrayList<ObjectData> number = new ArrayList<>();//每周作品数
    public ArrayList<OptionData> category = new ArrayList<>();//分类

    public static MakePlansPageData parser(JsonObject json) {
        if (json == null) {
            return null;
        }
        MakePlansPageData data = new MakePlansPageData();

        // Arrays are read by index in server order and each element is cast to JsonObject, so a
        // non-object element throws ClassCastException.
        JsonArray array = json.getJsonArray("cycles");
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                data.cycles.add(ObjectData.parse((JsonObject) array.get(i)));
            }
        }

        array = json.getJsonArray("number");
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                data.number.add(ObjectData.parse((JsonObject) array.get(i)));
            }
        }

        array = json.getJsonArray("category");
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                data.category.add(OptionData.parser((JsonObject) array.get(i)));
            }
        }

        return data;
    }

}
