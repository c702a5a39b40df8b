/*
 * Turns a class reading-homework JSON object into a total count plus two lists of
 * ReadInfoBaseData: the class reading board and the familiarity board. The constructor creates
 * both lists, so parser only appends to them. Callers therefore get an empty list, never a null
 * one, when an array is absent or empty.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class StudentClassHomeworkReadData {
//	-- readTotal 总阅读量
//	-- readList[] 阅读队列，班级阅读榜。
//	--readTriList[] 阅读熟悉度排行榜
	
	public ArrayList<ReadInfoBaseData> readList;
	public ArrayList<ReadInfoBaseData> readTriList;
	
	public String noResultsDesc;//没有结果说明
	public String readTotal;//总阅读量
	
	public StudentClassHomeworkReadData()
	{
		readList = new ArrayList<ReadInfoBaseData>();
	    readTriList = new ArrayList<ReadInfoBaseData>();
	}
	
	/**
	 * Returns null for a null input. Every element of both arrays must be a JSON object, or the
	 * cast throws ClassCastException.
	 */
	public static StudentClassHomeworkReadData parser(JsonObject jobj){
		if(jobj == null)
			return null;
		StudentClassHomeworkReadData data = new StudentClassHomeworkReadData();
		data.readTotal = jobj.getString("readTotal");//总阅读量	
		JsonArray jReadList = jobj.getJsonArray("readList");
		if(jReadList != null && jReadList.size() > 0 )
		{
			for (int i = 0; i <jReadList.size(); i++) {
				data.readList.add(ReadInfoBaseData.parser((JsonObject) jReadList.get(i)));
			}
		}
		JsonArray jReadTriList = jobj.getJsonArray("readTriList");
		if(jReadTriList != null && jReadTriList.size() > 0)
		{
			for (int i = 0; i < jReadTriList.size(); i++) {
				data.readTriList.add(ReadInfoBaseData.parser((JsonObject) jReadTriList.get(i)));
			}
		}
		data.noResultsDesc = jobj.getString("noResultsDesc");
		return data;
	}
}
