/*
 * Holds a class admin detail page: background picture, teacher, class info, share info, member
 * total and member list. Each nested object goes to its own parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

/**
 * 班级管理详情
 *
 */
public class ClassAdminDetailData {

    public String bgPicture;
    public TeacherData teacherInfo;
    public ClassInfoData classInfo;
    public ShareData shareInfo;
    public String memberTotal;
    /**
     * Created empty; parser appends members in array order.
     */
    public ArrayList<MemberData> memberList=new ArrayList<MemberData>();


    public static ClassAdminDetailData parser(JsonObject mJSONObject){

        if (mJSONObject==null) return null;
        ClassAdminDetailData mClassAdminDetailData=new ClassAdminDetailData();
        mClassAdminDetailData.bgPicture=mJSONObject.getString("bgPicture");
        mClassAdminDetailData.teacherInfo= TeacherData.parse(mJSONObject.getJsonObject("teacherInfo"));
        mClassAdminDetailData.classInfo=ClassInfoData.parse(mJSONObject.getJsonObject("classInfo"));
        mClassAdminDetailData.shareInfo=ShareData.parser(mJSONObject.getJsonObject("shareInfo"));
        // memberTotal is taken from the JSON, not counted from memberList, so the two can differ.
        mClassAdminDetailData.memberTotal=mJSONObject.getString("memberTotal");
        JsonArray mJSONArray= mJSONObject.getJsonArray("memberList");
        // Unlike the other list parsers here, this one has no size check, but an empty array
        // simply adds nothing. Each element is cast to JsonObject.
        if (mJSONArray!=null){
            for (int i=0;i<mJSONArray.size();i++){
                mClassAdminDetailData.memberList.add(MemberData.parser((JsonObject) mJSONArray.get(i)));
            }
        }
        return mClassAdminDetailData;



    }

}
