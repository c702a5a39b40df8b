/*
 * Turns a JSON object into a lesson's text info, its voice list and its evaluation method, passing
 * nested objects to the ReadTextData and VoiceData parsers.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

//收听
public class LessonDetailData {
    public final static String TAG = LessonDetailData.class.getName();
    public ReadTextData readtextInfo;
    public ArrayList<VoiceData> musicList;
    public String evaluationMethod;

    public static LessonDetailData parser(JsonObject json) {
        if (json == null) {
            return null;
        }

        LessonDetailData data = new LessonDetailData();
        data.readtextInfo = ReadTextData.parser(json.getJsonObject("readtextInfo"));
        JsonArray array = json.getJsonArray("musicList");
        // musicList stays null when the array is missing or empty, so callers must null-check it
        // rather than test for an empty list.
        if (array != null && array.size() > 0) {
            data.musicList = new ArrayList<VoiceData>();
            for (int i = 0; i < array.size(); i++) {
                data.musicList.add(VoiceData.parser((JsonObject) array.get(i)));
            }
        }
        data.evaluationMethod = json.getString("evaluationMethod");
        return data;
    }


}
