/*
 * Carries a PK launch result as five strings, read from JSON by parser or filled with random
 * sample values by getData.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.util.Random;

public class LaunchPKResultData {
    public String freeTimes;
    public String leftTimes;
    public String pkCost;
    public String pkStatus;
    public String textName;

    /**
     * A null object gives null; otherwise the five keys are copied as-is, with no conversion or
     * checks.
     */
    public static LaunchPKResultData parser(JsonObject json) {
        if (json == null) {
            return null;
        }
        LaunchPKResultData data = new LaunchPKResultData();
        data.textName = json.getString("textName");
        data.freeTimes = json.getString("freeTimes");
        data.leftTimes = json.getString("leftTimes");
        data.pkStatus = json.getString("pkStatus");
        data.pkCost = json.getString("pkCost");
        return data;
    }

    /**
     * 测试用.
     */
    public static LaunchPKResultData getData(){
        LaunchPKResultData data = new LaunchPKResultData();
        data.freeTimes = "5";
        // nextInt(6) gives 0 to 5, so the sample leftTimes never exceeds the fixed freeTimes of 5.
        data.leftTimes = "" + new Random().nextInt(6);
        data.pkCost = "10";
        // Adding 1 shifts nextInt(3) from 0–2 to a status of 1, 2 or 3.
        data.pkStatus = "" + (new Random().nextInt(3) + 1);
        data.textName = "人生何处不相逢";
        return data;
    }
}
