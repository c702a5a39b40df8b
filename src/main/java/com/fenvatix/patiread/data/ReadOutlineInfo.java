/*
 * Gives minimal reading info, with read and text ids, text name and score as strings, for a
 * ranking entry. It returns null when given a null object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 读物简单信息
 */
public class ReadOutlineInfo {
    public String read_id;
    public String text_id;
    public String text_name;
    public String score;

    public static final  ReadOutlineInfo parser(JsonObject jo){
        if(jo == null){
            return null;
        }

        ReadOutlineInfo data = new ReadOutlineInfo();
        data.read_id = jo.getString("read_id");
        data.text_id = jo.getString("text_id");
        data.text_name = jo.getString("text_name");
        data.score = jo.getString("score");

        return data;
    }

}
