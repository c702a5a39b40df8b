/*
 * Builds a shipment's carrier name, tracking number, status and list of tracking points from JSON,
 * handing each point to LogisticsInfoData.parse in array order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

//物流详情
public class LogisticsDetailData {
    public String shipperName;//快递名称
    public String logisticsCode;//快递单号
    public ArrayList<LogisticsInfoData> logisticsInfo;//物流节点列表
    public String status;//物流状态

    public static LogisticsDetailData parse(JsonObject json){
        if(json == null) return null;
        LogisticsDetailData data = new LogisticsDetailData();
        data.shipperName = json.getString("shipperName");
        data.logisticsCode = json.getString("logisticsCode");
        JsonArray array = json.getJsonArray("logisticsInfo");
        // A missing or empty array leaves logisticsInfo null instead of empty; each element is
        // cast to JsonObject, so a non-object entry throws ClassCastException.
        if(array != null && array.size() > 0){
            data.logisticsInfo = new ArrayList<LogisticsInfoData>();
            for (int i = 0; i < array.size(); i++) {
                data.logisticsInfo.add(LogisticsInfoData.parse((JsonObject) array.get(i)));
            }
        }
        data.status = json.getString("status");
        return data;
    }
}
