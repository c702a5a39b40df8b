/*
 * Parses a student's class home page: the joined flag, class info, member info, homework, three
 * status strings and share info, each nested object going to its own parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class StudentClassHomeData {
    public String isJoinClass;
    public ClassInfoData classInfo;
    //@json
    public MemberData memberInfo;
    //@json作业
    public HomeworkData homework;
    public String readStatus;
    public String reciteStatus;
    public String listenStatus;
    //分享信息
    public ShareData shareInfo;

    /**
     * Returns null for a null object; nested objects go straight to their parsers, and
     * ShareData.parser returns null when getJsonObject yields no shareInfo object.
     */
    public static StudentClassHomeData parser(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        StudentClassHomeData data = new StudentClassHomeData();
        data.isJoinClass = jsonObject.getString("isJoinClass");
        data.classInfo = ClassInfoData.parse(jsonObject.getJsonObject("classInfo"));
        data.memberInfo = MemberData.parser(jsonObject.getJsonObject("memberInfo"));
        data.homework = HomeworkData.parse(jsonObject.getJsonObject("homework"));
        data.readStatus = jsonObject.getString("readStatus");
        data.reciteStatus = jsonObject.getString("reciteStatus");
        data.listenStatus = jsonObject.getString("listenStatus");
        data.shareInfo = ShareData.parser(jsonObject.getJsonObject("shareInfo"));
        return data;
    }

}
