/*
 * Parses the wallet page: balance, record total, WeChat-binding flag, recharge link and recharge
 * switch as raw strings, then each wallterList element into a WallterData; null input gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MyRMBPageData {

    public String rmbAmount;   //零钱金额
    public String total;   //充值流水
    public String isWx;    //是否绑定微信
    public String click_url;   //充值绑定地址
    public String close;   //支持充值（1：支持；2：关闭）

    public List<WallterData> wallterList = new ArrayList<WallterData>();

    public static MyRMBPageData parser(JsonObject dataObj) {
        if (dataObj == null)
            return null;
        MyRMBPageData data = new MyRMBPageData();
        data.rmbAmount = dataObj.getString("rmbAmount");
        data.total = dataObj.getString("total");
        data.isWx = dataObj.getString("isWx");
        data.click_url = dataObj.getString("click_url");
        data.close = dataObj.getString("close");
        JsonArray array = dataObj.getJsonArray("wallterList");
        // wallterList is created with the object, so it is empty rather than null when the array
        // is absent or empty; the loop only appends.
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++)
                data.wallterList.add(WallterData.parse((JsonObject) array.get(i)));
        }
        return data;
    }
}
