/*
 * Parses one splash screen entry from JSON into strings for type, duration, start and end times
 * and click action, with resource info from StartScreenResourceInfoData. toString prints a
 * multi-line dump that embeds the resource info's own dump.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

/**
 * 启动屏
 *
 */
public class StartScreenData implements Serializable {
    // 资源类型
    public String resource_type;
    // 资源信息
    public StartScreenResourceInfoData resource_info;
    // 显示时长
    public String duration;
    // 启用开始
    public String start_time;
    // 启用结束
    public String end_time;
    // 点击动作
    public String click_action;


    /**
     * Returns null for a null object; start_time and end_time are copied as text, with no check
     * that start comes before end.
     */
    public static StartScreenData parser(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        StartScreenData data = new StartScreenData();
        data.resource_type = jsonObject.getString("resource_type");
        data.resource_info = StartScreenResourceInfoData.parser(jsonObject.getJsonObject("resource_info"));
        data.duration = jsonObject.getString("duration");
        data.start_time = jsonObject.getString("start_time");
        data.end_time = jsonObject.getString("end_time");
        data.click_action = jsonObject.getString("click_action");
        return data;
    }

    @Override
    public String toString() {
        // resource_info is concatenated without a label or line break. When it is null, string
        // concatenation inserts the word null, giving "nullduration = ..." on one line.
        return "StartScreenData{ \n" +
                "resource_type = " + resource_type + "\n" +
                resource_info +
                "duration = " + duration + "\n" +
                "start_time = " + start_time + "\n" +
                "end_time = " + end_time + "\n" +
                "click_action = " + click_action + "\n" +
                "}";
    }
}
