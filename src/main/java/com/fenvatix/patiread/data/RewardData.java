/*
 * One reward record: id, the giving user's summary, amount, creation time and linked reading-text
 * info. parser first reads readtextInfo as an object and falls back to reading it as an array.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

public class RewardData {
    public String id;
    public UserOutlineInfoData userInfo;
    public String amount;
    public ReadInfoBaseData readtextInfo;
    public String create_time;

    public static RewardData parser(JsonObject json) {
        if (json == null) {
            return null;
        }
        RewardData data = new RewardData();
        data.id = json.getString("id");
        data.userInfo = UserOutlineInfoData.parse(json.getJsonObject("userInfo"));
        data.amount = json.getString("amount");
        data.readtextInfo = ReadInfoBaseData.parser(json.getJsonObject("readtextInfo"));
        data.create_time = json.getString("create_time");
        // readtextInfo may also arrive as an array; take its first element
        if (data.readtextInfo == null) {
            // Runs only when parsing readtextInfo as an object gave null. Only the first array
            // element is used and later ones are ignored; an absent or empty array leaves
            // readtextInfo null.
            JsonArray readtextInfo_js = json.getJsonArray("readtextInfo");
            if (readtextInfo_js != null && readtextInfo_js.size() > 0) {
                data.readtextInfo = ReadInfoBaseData.parser((JsonObject) readtextInfo_js.get(0));
            }
        }

        return data;
    }
}
