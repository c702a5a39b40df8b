/*
 * Holds one entry of a class list: id, name, the teacher's nickname and a selected flag, copied
 * from JSON.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 班级列表的班级对象
 */
public class ClassInfoBaseData {

    public String id;
    public String name;
    public String teacher_nick;
    public String selected;



    //解析班级列表的班级对象
    public static ClassInfoBaseData parse(JsonObject mJsonObject){
        // There is no null check, so a null object throws NullPointerException.
        ClassInfoBaseData mClassInfoBaseData=new ClassInfoBaseData();

        mClassInfoBaseData.id=mJsonObject.getString("id");
        mClassInfoBaseData.name=mJsonObject.getString("name");
        mClassInfoBaseData.teacher_nick=mJsonObject.getString("teacher_nick");
        mClassInfoBaseData.selected=mJsonObject.getString("selected");

        return mClassInfoBaseData;
    }
}
