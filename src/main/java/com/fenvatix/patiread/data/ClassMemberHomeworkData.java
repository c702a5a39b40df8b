/*
 * Holds one class member's homework result (reading, reciting and listening status, scores and
 * comment results, plus the member's user outline) parsed from a JSON object. parser copies each
 * key into a field of the same name, and every value stays a string, so the status codes listed
 * below are compared as text.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ClassMemberHomeworkData{
	
	public UserOutlineInfoData user;
	public String read_status;
    public String read_score;
    public String read_comment_result;
    public String recite_status;
    public String recite_score;
    public String recite_comment_result;
    public String listen_status;
    public String listen_comment_result;
    public String is_comment;

    //read_status   批改状态 0：未完成 1.已完成  2.再次练读  3.批改中
    //is_comment    是否点评 0 未点评 1 已点评
    //recite_status 批改状态 0：未完成 1.已完成 2.再次回读 3.批改中
	
	public static ClassMemberHomeworkData parser(JsonObject json){
		// A null object yields null, so a list built from these entries can hold null items.
		if(json == null){
			return null;
		}
		ClassMemberHomeworkData data = new ClassMemberHomeworkData();
		data.user = UserOutlineInfoData.parse(json.getJsonObject("user"));
        data.read_status = json.getString("read_status");
        data.read_score = json.getString("read_score");
        data.read_comment_result = json.getString("read_comment_result");
        data.recite_status = json.getString("recite_status");
        data.recite_score = json.getString("recite_score");
        data.recite_comment_result = json.getString("recite_comment_result");
        data.listen_status = json.getString("listen_status");
        data.listen_comment_result = json.getString("listen_comment_result");
        data.is_comment = json.getString("is_comment");
		return data;
	}
}
