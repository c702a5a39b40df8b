/*
 * Holds a class summary with id, name, invite code, student, reading and feed counts and teacher
 * name, all kept as strings from JSON.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 班级信息
 */
public class ClassInfoData {

    public String id;
    public String name;
    public String invite_code;
    public String student_num;
    public String read_num;
    public String feed_num;
    public String teacher_name;

    public static ClassInfoData parse(JsonObject mJsonObject) {
        // Returns null for a null object; otherwise each key is copied as is, with no numeric
        // parsing of the counts.
        if (mJsonObject == null) {
            return null;
        } else {
            ClassInfoData mClassInfoData = new ClassInfoData();
            mClassInfoData.id = mJsonObject.getString("id");
            mClassInfoData.name = mJsonObject.getString("name");
            mClassInfoData.invite_code = mJsonObject.getString("invite_code");
            mClassInfoData.student_num = mJsonObject.getString("student_num");
            mClassInfoData.read_num = mJsonObject.getString("read_num");
            mClassInfoData.feed_num = mJsonObject.getString("feed_num");
            mClassInfoData.teacher_name = mJsonObject.getString("teacher_name");

            mClassInfoData.student_num = mJsonObject.getString("student_num");
            return mClassInfoData;
        }
    }
}
