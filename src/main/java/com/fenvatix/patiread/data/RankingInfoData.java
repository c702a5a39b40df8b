/*
 * Pairs a user summary with a reading summary for one ranking entry. Each part is parsed by its
 * own class from a nested object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 排名信息
 */
public class RankingInfoData {
    public UserOutlineInfoData user_info;//用户信息
    public ReadOutlineInfo read_info;//读物信息

    public static RankingInfoData parser(JsonObject jo){
        if(jo == null){
            return null;
        }

        RankingInfoData data = new RankingInfoData();

        data.user_info = UserOutlineInfoData.parse(jo.getJsonObject("user_info"));
        data.read_info = ReadOutlineInfo.parser(jo.getJsonObject("read_info"));

        return data;
    }
}
