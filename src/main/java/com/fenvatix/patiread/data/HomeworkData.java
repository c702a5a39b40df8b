/*
 * Parses one homework assignment: its id, the nested read text built by ReadTextData.parser, the
 * requirement, the finished and unfinished counts, the date and the teacher info.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class HomeworkData{

	public String id;
	public ReadTextData readtext;
	public String requirement;
	/**
	 * The counts arrive as text; convert them before comparing, since as strings "10" sorts before
	 * "9".
	 */
	public String finished_num;
	public String unfinished_num;
	public String date;
	public String teacher_info;

	public static HomeworkData parse(JsonObject json){
		if(json == null){
			return null;
		}
		HomeworkData data = new HomeworkData();
		data.id = json.getString("id");
		data.readtext = ReadTextData.parser(json.getJsonObject("readtext"));
		data.requirement = json.getString("requirement");
		data.finished_num = json.getString("finished_num");
		data.unfinished_num = json.getString("unfinished_num");
		data.date = json.getString("date");
		data.teacher_info = json.getString("teacher_info");

		return data;
	}
}
