/*
 * Reads one tracking point's station text and time string from JSON, returning null for a null
 * object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

//物流节点
public class LogisticsInfoData {
    public String station;//状态
    public String time;//时间

    public static LogisticsInfoData parse(JsonObject json){
        if(json == null) return null;
        LogisticsInfoData data = new LogisticsInfoData();
        data.station = json.getString("station");
        data.time = json.getString("time");
        return data;
    }
}
