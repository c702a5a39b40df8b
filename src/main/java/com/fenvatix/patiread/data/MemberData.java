/*
 * Pairs a user's outline info, parsed by UserOutlineInfoData.parse, with the is_assistant flag
 * string, returning null for a null object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class MemberData {
    public UserOutlineInfoData user;//用户信息
    public String is_assistant;//是否带教老师

    public static MemberData parser(JsonObject json) {
        if (json == null) {
            return null;
        }

        MemberData data = new MemberData();
        data.user = UserOutlineInfoData.parse(json.getJsonObject("user"));
        data.is_assistant = json.getString("is_assistant");
        return data;
    }
}
