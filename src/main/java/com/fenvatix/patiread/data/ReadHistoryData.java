/*
 * Stores one record of a passed level: book, grade, semester, cover, level name and number,
 * narrator, price and exchange flags. All of these are copied from JSON as strings by parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 闯关记录
 */
public class ReadHistoryData {
    public String id;// 书籍id
    public String category_id;// 分类id
    public String grade;// 推荐年级id
    public String grade_num;// 年级数字后缀
    public String semester;// 学期id
    public String cover_url;// 封面
    public String version_name;// 专版名称
    public String name;// 书籍名称
    public String readingtext_id;// 闯关id
    public String readingTime;// 闯关时间
    public String readingtextName;// 闯关名称
    public String readingtextNum;// 闯关名称数字
    public String announcer;// 闯关配音
    public String tag;// 标签
    public String price;// 闯关价格
    public String is_free;// 是否限免
    public String is_exchange;// 是否允许积分兑换
    public String is_user_exchange;// 是否已经兑换
    public String introduce;// 介绍

    /**
     * Returns null for a null object. Otherwise it reads each of the nineteen fields from a key
     * with the same name. The flags is_free, is_exchange and is_user_exchange are stored raw and
     * are not interpreted here.
     */
    public static ReadHistoryData parser(JsonObject json) {
        if(json == null){
            return null;
        }
        ReadHistoryData data = new ReadHistoryData();
        data.id = json.getString("id");
        data.category_id = json.getString("category_id");
        data.grade = json.getString("grade");
        data.grade_num = json.getString("grade_num");
        data.semester = json.getString("semester");
        data.cover_url = json.getString("cover_url");
        data.version_name = json.getString("version_name");
        data.name = json.getString("name");
        data.readingtext_id = json.getString("readingtext_id");
        data.readingTime = json.getString("readingTime");
        data.readingtextName = json.getString("readingtextName");
        data.readingtextNum = json.getString("readingtextNum");
        data.announcer = json.getString("announcer");
        data.tag = json.getString("tag");
        data.price = json.getString("price");
        data.is_free = json.getString("is_free");
        data.is_exchange = json.getString("is_exchange");
        data.is_user_exchange = json.getString("is_user_exchange");
        data.introduce = json.getString("introduce");
    	return data;
    }

}
