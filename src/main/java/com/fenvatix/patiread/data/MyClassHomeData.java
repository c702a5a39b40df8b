/*
 * Combines a class's homework, its info and the list of classes from one JSON object by handing
 * each part to that type's own parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MyClassHomeData {
	
	public ReadTextBaseData homework;
	
	public ClassInfoData classInfo;
	
	public List<ClassInfoBaseData> classInfoList = new ArrayList<>();

	public static MyClassHomeData parse(JsonObject dataObj) {
		MyClassHomeData data = new MyClassHomeData();
		data.homework = ReadTextBaseData.parser(dataObj.getJsonObject("homework"));
		data.classInfo = ClassInfoData.parse(dataObj.getJsonObject("classInfo"));
		JsonArray array = dataObj.getJsonArray("classInfoList");
		// The null check sits in the loop condition, so a missing classInfoList simply leaves the
		// pre-created list empty.
		for(int i=0;array!=null&&i<array.size();i++) {
			ClassInfoBaseData info = ClassInfoBaseData.parse((JsonObject) array.get(i));
			data.classInfoList.add(info);
		}
		return data;
	}

}
