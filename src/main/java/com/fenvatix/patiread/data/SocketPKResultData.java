/*
 * Parses a PK result message: status, message, both scores and the result as strings, the two
 * players' profiles, two optional PkData blocks and a PKResultData summary, each nested object
 * going to its own parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class SocketPKResultData implements Serializable {
    public String status;
    public String message;
    public String own_score;
    public String opponent_score;
    public String result;

    public UserOutlineInfoData own;
    public UserOutlineInfoData opponent;
    public PkData sponData;
    public PkData receData;
    public PKResultData pkData;

    /**
     * Returns null for a null object; each key is read independently, so the order of assignments
     * does not matter.
     */
    public static SocketPKResultData parser(JsonObject jsonObject) {
        if (jsonObject == null)
            return null;
        SocketPKResultData data = new SocketPKResultData();
        data.status = jsonObject.getString("status");
        data.message = jsonObject.getString("message");
        data.own_score = jsonObject.getString("own_score");
        data.opponent_score = jsonObject.getString("opponent_score");
        data.result = jsonObject.getString("result");
        data.own = UserOutlineInfoData.parse(jsonObject.getJsonObject("own"));
        data.opponent = UserOutlineInfoData.parse(jsonObject.getJsonObject("opponent"));
        // sponData and receData are null-checked here, so PkData.parse is called only with a
        // present object, and an absent key leaves the field null.
        JsonObject spon = jsonObject.getJsonObject("sponData");
        data.sponData = spon == null ? null : PkData.parse(spon);
        JsonObject rece = jsonObject.getJsonObject("receData");
        data.receData = rece == null ? null : PkData.parse(rece);
        data.pkData = PKResultData.parser(jsonObject.getJsonObject("pkData"));
        return data;
    }
}
