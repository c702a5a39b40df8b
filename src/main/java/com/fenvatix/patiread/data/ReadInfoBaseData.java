/*
 * Stores a work's base data, with counts, score, type, comment settings and content, plus nested
 * text and full user info parsed from JSON. It is the entry type used by the ranking list.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 最新作品信息
 */
public class ReadInfoBaseData {
    public static final String TAG = "com.fenvatix.patiread.data.ReadInfoBaseData";

    public String id;
    public String content;//内容

    /**点赞数*/
    public String flower_num;
    /**收听数*/
    public String listen_num;
    /**创建时间*/
    public String create_time;
    public String score;
    /**评论数*/
    public String comment_num;
    public String comment_type;
    public String is_comment;
    public String works_type;
    public UserBaseData userInfo;
    public ReadTextData readtextInfo;
    /**
     * The parser never assigns this, so it stays false.
     */
    public boolean isPublish;


    public static ReadInfoBaseData parser(JsonObject jo){

        if(jo == null){
            return null;
        }

        ReadInfoBaseData data = new ReadInfoBaseData();
        data.id = jo.getString("id");
        data.listen_num = jo.getString("listen_num");
        data.flower_num = jo.getString("flower_num");
        data.create_time = jo.getString("create_time");
        data.score = jo.getString("score");
        data.comment_num = jo.getString("comment_num");
        data.readtextInfo = ReadTextData.parser(jo.getJsonObject("readtextInfo"));
        // Uses UserBaseData here, not the outline user type used by the brief-info class.
        data.userInfo = UserBaseData.parser(jo.getJsonObject("userInfo"));
        data.works_type = jo.getString("works_type");
        data.is_comment = jo.getString("is_comment");
        data.comment_type = jo.getString("comment_type");
        data.content = jo.getString("content");

        return  data;
    }
}
