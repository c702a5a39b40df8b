/*
 * Holds one member's result for a homework: read, recite and listen status, scores and comments,
 * plus the teacher's remark. parser copies each key as a string, then fills teacher_info from the
 * nested homework when the member's own value is empty.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonObject;

public class MemberHomeworkData {
    public HomeworkData homework;
    public String read_status;//读功课状态
    public String read_score;//读的分数
    public String read_comment_result;//朗读点评
    public String recite_status;//背功课状态
    public String recite_score;//背的分数
    public String recite_comment_result;//背诵点评
    public String listen_status;//听写程度及结果
    public String listen_comment_result;//听写点评
    public String is_comment;//是否已点评
    public String teacher_info;//老师的评语

    public static MemberHomeworkData parser(JsonObject json){
        if(json == null) return null;

        MemberHomeworkData data = new MemberHomeworkData();
        data.homework = HomeworkData.parse(json.getJsonObject("homework"));
        data.read_status = json.getString("read_status");
        data.read_score = json.getString("read_score");
        data.read_comment_result = json.getString("read_comment_result");
        data.recite_status = json.getString("recite_status");
        data.recite_score = json.getString("recite_score");
        data.recite_comment_result = json.getString("recite_comment_result");
        data.listen_status = json.getString("listen_status");
        data.listen_comment_result = json.getString("listen_comment_result");
        data.is_comment = json.getString("is_comment");
        data.teacher_info = json.getString("teacher_info");
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank teacher_info falls
        // back to homework.teacher_info; this reads the homework parsed above, so such input needs
        // a homework object.
        if(TextUtils.isEmpty(data.teacher_info)){
            data.teacher_info = data.homework.teacher_info;
        }
        return data;
    }
}
