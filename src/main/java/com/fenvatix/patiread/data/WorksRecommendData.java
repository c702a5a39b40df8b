/*
 * Parses a recommended work's id, name, cover, score and nested userinfo object from JSON.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class WorksRecommendData {

    public UserOutlineInfoData userinfo;
    public String id;
    public String name;
    public String cover;
    public String score;

    /**
     * Returns null for null data. Scalar fields come straight from getString, and the nested
     * userinfo object is delegated to UserOutlineInfoData.parse.
     */
    public static WorksRecommendData parser(JsonObject data){
        if (data == null) {
            return null;
        }
        WorksRecommendData workData = new WorksRecommendData();
        workData.id = data.getString("id");
        workData.name = data.getString("name");
        workData.cover = data.getString("cover");
        workData.score = data.getString("score");
        workData.userinfo = UserOutlineInfoData.parse(data.getJsonObject("userinfo"));
        return workData;
    }

}
