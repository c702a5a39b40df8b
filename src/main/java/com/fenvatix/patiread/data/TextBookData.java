/*
 * Copies one textbook record from JSON into string fields: ids, grade, semester, cover and
 * background image addresses, version name and title.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class TextBookData {
	
	public static final String TAG = "com.fenvatix.patiread.data.TextBookData";
	
//	-- id  教材ID
//	-- category_id  书籍ID
//	-- grade  年级 1-12
//	-- semester  学期  : 1 、 2
//	-- cover_url  教材封面地址
//	-- background_url  教材背景图地址
//	-- version_name   版本 :"人教版" ,"北师范出版社"等
//	-- grade_num  年级对应的数字
//	-- name  教材名称
	
	public String id;
	public String category_id;
	public String grade;
	public String semester;
	public String cover_url;
	public String background_url;
	public String version_name;
	public String grade_num;
	public String name;
	
	/**
	 * Returns null for a null input. Every field is read as a string, so grade and semester stay
	 * text (for example "3" and "1"), and no range check is done here.
	 */
	public static TextBookData parser(JsonObject jobj)
	{
		if(jobj == null)
			return null;
		TextBookData data = new TextBookData();
		data.id = jobj.getString("id");
		data.category_id = jobj.getString("category_id");
		data.grade = jobj.getString("grade");
		data.semester = jobj.getString("semester");
		data.cover_url = jobj.getString("cover_url");
		data.background_url = jobj.getString("background_url");
		data.version_name = jobj.getString("version_name");
		data.grade_num = jobj.getString("grade_num");
		data.name = jobj.getString("name");
		return data;
	}
}
