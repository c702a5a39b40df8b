/*
 * Parses a PK match message into status and message text, both players' profiles via
 * UserOutlineInfoData.parse, and the PK id and read-text id.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class SocketPKMatchData implements Serializable {
    public String status;
    public String message;
    public UserOutlineInfoData own;
    public UserOutlineInfoData opponent;
    public String pk_id;
    public String readtext_id;

    /**
     * Returns null for a null object; own and opponent are read from separate nested keys with the
     * same parser.
     */
    public static SocketPKMatchData parser(JsonObject jsonObject) {
        if (jsonObject == null)
            return null;
        SocketPKMatchData data = new SocketPKMatchData();
        data.status = jsonObject.getString("status");
        data.message = jsonObject.getString("message");
        data.own = UserOutlineInfoData.parse(jsonObject.getJsonObject("own"));
        data.opponent = UserOutlineInfoData.parse(jsonObject.getJsonObject("opponent"));
        data.pk_id = jsonObject.getString("pk_id");
        data.readtext_id = jsonObject.getString("readtext_id");
        return data;
    }
}
