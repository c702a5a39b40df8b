/*
 * Collects a teacher's class home data from one JSON object: join status, role, the list of
 * classes, the current class, one homework, share info, a homework count and a homework list.
 * Nested objects go to the parsers of ClassInfoData, HomeworkData and ShareData. Array items go to
 * ClassInfoBaseData.parse and HomeworkData.parse and keep server order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class TeacherAndAssistantClassHomeData {
	
//	-- isJoinClass  是否加入过班级
//	-- teacherStatus  老师状态：1:老师，2:助教：3:其他
//	-- classInfo  班级信息
//	-- classInfoList[]  班级信息
	public String isJoinClass;
	public String teacherStatus;
	public ArrayList<ClassInfoBaseData> classInfoList;
	public ClassInfoData classInfo;
	public HomeworkData homework;
	public ShareData shareInfo;
	public String homeworkTotal;
	public ArrayList<HomeworkData> homeworkList;
	public String noResultsDesc;//没有结果说明
	
	/**
	 * Both lists are created here, so after parsing they are empty rather than null when the
	 * server sends no items.
	 */
	public TeacherAndAssistantClassHomeData(){
		classInfoList = new ArrayList<ClassInfoBaseData>();
		homeworkList = new ArrayList<HomeworkData>();
	}
	
	/**
	 * Returns null for a null input. Array elements must be JSON objects, or the cast throws
	 * ClassCastException.
	 */
	public static TeacherAndAssistantClassHomeData parser(JsonObject jobj)
	{
		if(jobj == null)
			return null;
		TeacherAndAssistantClassHomeData data = new TeacherAndAssistantClassHomeData();
		data.isJoinClass = jobj.getString("isJoinClass");
		data.teacherStatus = jobj.getString("teacherStatus");
		JsonArray jaClassInfoList = jobj.getJsonArray("classInfoList");
		data.classInfoList.clear();
		if(jaClassInfoList != null && jaClassInfoList.size() > 0){
			for(int i = 0; i < jaClassInfoList.size(); i++)
			{
				ClassInfoBaseData classinfolistitem = ClassInfoBaseData.parse((JsonObject) jaClassInfoList.get(i));
				data.classInfoList.add(classinfolistitem);
			}
		}
		data.classInfo = ClassInfoData.parse(jobj.getJsonObject("classInfo"));
		data.homework = HomeworkData.parse(jobj.getJsonObject("homework"));
		data.shareInfo = ShareData.parser(jobj.getJsonObject("shareInfo"));
		data.homeworkTotal = jobj.getString("homeworkTotal");
		JsonArray jaHomeworkList = jobj.getJsonArray("homeworkList");
		data.homeworkList.clear();
		if(jaHomeworkList != null && jaHomeworkList.size() > 0)
		{
			for (int i = 0; i < jaHomeworkList.size(); i++) {
				HomeworkData homeworkData = HomeworkData.parse((JsonObject) jaHomeworkList.get(i));
				data.homeworkList.add(homeworkData);
			}
		}
		data.noResultsDesc = jobj.getString("noResultsDesc");
		return data;
	}
}
