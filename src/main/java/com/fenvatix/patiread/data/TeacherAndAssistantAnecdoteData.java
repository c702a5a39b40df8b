/*
 * Builds a feed summary from JSON: the total count, the no-results text and a list of FeedData,
 * each item parsed by FeedData.parse in array order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class TeacherAndAssistantAnecdoteData {
//	-- total  轶事朋友圈条数
//	-- feedList[]  轶事朋友圈列表
	public String total;
	public ArrayList<FeedData> feedList;
	public String noResultsDesc;//没有结果说明
	
	/**
	 * The list exists from construction, so it stays empty, not null, when feedList is missing or
	 * has no items.
	 */
	public TeacherAndAssistantAnecdoteData()
	{
		feedList = new ArrayList<FeedData>();
	}
	
	public static TeacherAndAssistantAnecdoteData parser(JsonObject jobj)
	{
		if(jobj == null)
			return null;
		TeacherAndAssistantAnecdoteData data= new TeacherAndAssistantAnecdoteData();
		data.total = jobj.getString("total");
		data.noResultsDesc = jobj.getString("noResultsDesc");
		JsonArray joa = jobj.getJsonArray("feedList");
		data.feedList.clear();
		if(joa != null && joa.size() > 0){
			for(int i = 0; i<joa.size();i++)
			{
				FeedData fd = FeedData.parse((JsonObject) joa.get(i));
				data.feedList.add(fd);
			}
		}
		return data;
	}
}
