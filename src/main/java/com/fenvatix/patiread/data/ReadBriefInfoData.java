/*
 * Gives a short summary of one reading work, with counts, score, type, author summary and text
 * details, parsed from JSON. Nested objects go through ReadTextData.parser and
 * UserOutlineInfoData.parse.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 读物简要信息
 */
public class ReadBriefInfoData {
    public static final String TAG = "com.fenvatix.patiread.data.ReadBriefInfoData";

    public String id;
    public String listen_num;
    /**点赞数*/
    public String flower_num;
    public String create_time;
    public String score;
    public String comment_num;
    public String works_type;
    public UserOutlineInfoData userInfo;
    public ReadTextData readtextInfo;
    /**
     * The parser does not set this, so it starts as false.
     */
    public boolean isPublish;


    /**
     * Returns null for a null object. Counts such as flower_num are kept as the raw strings.
     */
    public static ReadBriefInfoData parser(JsonObject jo){

        if(jo == null){
            return null;
        }

        ReadBriefInfoData data = new ReadBriefInfoData();
        data.id = jo.getString("id");
        data.listen_num = jo.getString("listen_num");
        data.flower_num = jo.getString("flower_num");
        data.create_time = jo.getString("create_time");
        data.score = jo.getString("score");
        data.comment_num = jo.getString("comment_num");
        data.readtextInfo = ReadTextData.parser(jo.getJsonObject("readtextInfo"));
        data.userInfo = UserOutlineInfoData.parse(jo.getJsonObject("userInfo"));
        data.works_type = jo.getString("works_type");

        return  data;
    }
}
