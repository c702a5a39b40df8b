/*
 * Builds a homework summary: total and class name are copied as strings, and each homeworkList
 * element goes through MemberHomeworkData.parser in array order; null input gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class MemberHomeworkListData {
    public String  homeworkTotal;
    public String   className;
    public ArrayList<MemberHomeworkData> homeworkList = new ArrayList<MemberHomeworkData>();
    public static MemberHomeworkListData parser(JsonObject object){
        if (object == null)
            return  null;
        MemberHomeworkListData data = new MemberHomeworkListData();
        data.homeworkTotal = object.getString("homeworkTotal");
        data.className = object.getString("className");
        JsonArray array=object.getJsonArray("homeworkList");
        // homeworkList is created when the object is built, so the result's list is empty, never
        // null, when the array is missing or has no elements.
        data.homeworkList.clear();
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++)
                data.homeworkList.add(
                        MemberHomeworkData.parser((JsonObject)array.get(i)));
        }
        return data;
    }

}
