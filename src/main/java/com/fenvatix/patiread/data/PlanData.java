/*
 * Describes one study plan parsed from JSON. parser turns the numeric type code into a readable
 * label and copies the remaining fields as strings.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonObject;

public class PlanData {
    public String type;// 1:赏听计划2:朗读计划3:背诵计划,4矫正计划
    public String id;
    public String category1;
    public String category2;
    public String category3;
    public String status;
    public String notice;
    public String typeStr;// 朗读等字符串

    /**
     * Returns null for a null object, so callers must check the result.
     */
    public static PlanData parser(JsonObject json) {
        if (json == null) {
            return null;
        }
        PlanData data = new PlanData();
        data.type = json.getString("type");
        // Only codes "1" to "4" get a label, matching the field comment. Any other or missing type
        // leaves typeStr null.
        if (TextUtils.equals(data.type, "1")) {
            data.typeStr = "赏听";
        } else if (TextUtils.equals(data.type, "2")) {
            data.typeStr = "朗读";
        } else if (TextUtils.equals(data.type, "3")) {
            data.typeStr = "背诵";
        }else if (TextUtils.equals(data.type, "4")) {
            data.typeStr = "矫正";
        }

        data.id = json.getString("id");
        data.category1 = json.getString("category1");
        data.category2 = json.getString("category2");
        data.category3 = json.getString("category3");
        data.status = json.getString("status");
        data.notice = json.getString("notice");
        return data;
    }

}
