/*
 * Converts one search-result reading from JSON into a flat record: id, text and textbook names,
 * cover, counts and creation time stay as strings, and the author is parsed by
 * UserBaseData.parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 搜索朗读
 *
 */
public class SearchReadData {
    /**
     * Fully qualified class name kept as a string constant.
     */
    public static final String TAG = "com.fenvatix.patiread.data.SearchReadData";

    //@json封面图片
    public String cover_url;
    //@json朗读id
    public String id;
    //@json创建时间
    public String create_time;
    //@json所属课本名字
    public String textbook_name;
    //@json课文名字
    public String text_name;
    //@json听他朗读数
    public String listen_num;
    //@json拍手数量
    public String flower_num;
    //@json用户信息
    public UserBaseData userInfo;

    /**
     * Null in gives null out; counts such as listen_num are copied as text, so a value like "12"
     * is neither checked nor converted here.
     */
    public static SearchReadData parser(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        SearchReadData data = new SearchReadData();
        data.id = obj.getString("id");
        data.text_name = obj.getString("text_name");
        data.textbook_name = obj.getString("textbook_name");
        data.cover_url = obj.getString("cover_url");
        data.listen_num = obj.getString("listen_num");
        data.flower_num = obj.getString("flower_num");
        data.create_time = obj.getString("create_time");
        data.userInfo = UserBaseData.parser(obj.getJsonObject("userInfo"));
        return data;
    }
}
