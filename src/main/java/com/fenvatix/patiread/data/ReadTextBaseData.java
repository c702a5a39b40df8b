/*
 * Flat summary of one reading text. parser copies each same-named JSON key into a public string
 * field, including the counts and the is_ flags, which stay as strings and are not turned into
 * numbers or booleans.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ReadTextBaseData {
    /**
     * The fully qualified class name, held as a string constant.
     */
    public static final String TAG = "com.fenvatix.patiread.data.ReadTextBaseData";
    public String id;
    public String name;
    public String lesson;
    public String read_num;
    public String recite_num;
    public String listen_num;
    public String followread_num;
    public String is_read;
    public String is_recite;
    public String is_listen;
    public String cover_url;//封面图片地址
    public String subtitle_url;

    /**
     * Returns null for null input. There are no nested objects, so no other parser is called;
     * cover_url and subtitle_url are read last, but the order has no effect.
     */
    public static ReadTextBaseData parser(JsonObject json){
        if(json == null){
            return null;
        }
        ReadTextBaseData data = new ReadTextBaseData();
        data.id = json.getString("id");
        data.name = json.getString("name");
        data.lesson = json.getString("lesson");
        data.read_num = json.getString("read_num");
        data.recite_num = json.getString("recite_num");
        data.listen_num = json.getString("listen_num");
        data.followread_num = json.getString("followread_num");
        data.is_read = json.getString("is_read");
        data.is_recite = json.getString("is_recite");
        data.is_listen = json.getString("is_listen");
        data.subtitle_url = json.getString("subtitle_url");
        data.cover_url = json.getString("cover_url");
        return data;
    }
}
