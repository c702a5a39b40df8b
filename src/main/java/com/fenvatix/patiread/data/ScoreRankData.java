/*
 * Maps one score-ranking JSON entry onto six string fields with a single static parse method.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 积分排行类
 */

public class ScoreRankData {
    public String id;
    public String name;
    public String user_id;
    public String nick;
    public String score;
    public String read_id;

    /**
     * There is no null guard here, so a null argument throws NullPointerException at the first
     * getString call.
     */
    public static ScoreRankData parse(JsonObject jsonObject) {
        ScoreRankData data = new ScoreRankData();
        data.id = jsonObject.getString("id");
        data.name = jsonObject.getString("name");
        data.user_id = jsonObject.getString("user_id");
        data.nick = jsonObject.getString("nick");
        data.score = jsonObject.getString("score");
        data.read_id = jsonObject.getString("read_id");
        return data;
    }

}
