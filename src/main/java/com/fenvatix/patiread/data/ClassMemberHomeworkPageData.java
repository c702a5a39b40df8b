/*
 * Parses one page of class homework results: the homework, the member total as text, and the
 * member entries. The list field starts empty, and parser appends each array element to it in
 * array order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class ClassMemberHomeworkPageData{
	
	public HomeworkData homework;
	public String classMemberHomeworkTotal;
	/**
	 * Set here, so it is never null; it stays empty when the array is missing or has no elements.
	 */
	public ArrayList<ClassMemberHomeworkData> classMemberHomeworkList = new ArrayList<ClassMemberHomeworkData>();
	
	public static ClassMemberHomeworkPageData parser(JsonObject json){
		if(json == null){
			return null;
		}
		ClassMemberHomeworkPageData data = new ClassMemberHomeworkPageData();
		data.homework = HomeworkData.parse(json.getJsonObject("homework"));
		data.classMemberHomeworkTotal = json.getString("classMemberHomeworkTotal");
		JsonArray array = json.getJsonArray("classMemberHomeworkList");
		if(array != null && array.size() > 0){
			for(int i = 0; i < array.size(); i++){
				// Each element is cast to JsonObject; a null element adds a null entry, since
				// ClassMemberHomeworkData.parser returns null for it.
				data.classMemberHomeworkList.add(ClassMemberHomeworkData.parser((JsonObject)array.get(i)));
			}
		}
		return data;
	}
}
