/*
 * Holds a class status parsed from a JSON object: two flags kept as strings and nested share data.
 * parse reads the keys "isJoinClass", "teacherStatus" and "shareInfo". getTestData builds an
 * instance without JSON, with both flags set to "1" and an empty ShareData.
 */
package com.fenvatix.patiread.base;

import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.json.JsonObject;

public class MyClassStatusData {
    public String isJoinClass;
    public String teacherStatus;
    public ShareData shareInfo;

    public static MyClassStatusData parse(JsonObject object) {
        MyClassStatusData data = new MyClassStatusData();
        data.isJoinClass = object.getString("isJoinClass");
        data.teacherStatus = object.getString("teacherStatus");
        data.shareInfo = ShareData.parser(object.getJsonObject("shareInfo"));
        return data;
    }

    public static MyClassStatusData getTestData() {
        MyClassStatusData data = new MyClassStatusData();
        data.isJoinClass = "1";
        data.teacherStatus = "1";
        data.shareInfo = new ShareData();
        return data;
    }
}
