/*
 * Reads one record's content, time and rmbAmount strings from a JSON object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class WallterData {


    public String content;
    public String time;
    public String rmbAmount;


    /**
     * jsonObject must not be null, because there is no check: a null argument throws
     * NullPointerException at the first getString.
     */
    public static WallterData parse(JsonObject jsonObject){
        WallterData walletData = new WallterData();
        walletData.content = jsonObject.getString("content");
        walletData.time = jsonObject.getString("time");
        walletData.rmbAmount = jsonObject.getString("rmbAmount");
        return walletData;
    }


}
