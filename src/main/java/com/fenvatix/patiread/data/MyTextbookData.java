/*
 * Parses a three-level id/name tree from the data array into nested LinkedHashMaps. Each top-level
 * LessonData maps to its children, and each child maps to a list of its own children. Insertion
 * order follows the JSON array order at every level.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 我的 -> 我的教材
 * 
 */
public class MyTextbookData implements Serializable {
	/**
	 * The outer key is a first-level entry, the inner key is a second-level entry, and its value
	 * holds the third-level entries.
	 */
	public LinkedHashMap<LessonData, LinkedHashMap<LessonData, List<LessonData>>> map = new LinkedHashMap<LessonData, LinkedHashMap<LessonData, List<LessonData>>>();

	public static MyTextbookData parse(JsonObject jo) {
		if (jo == null)
			return null;
		MyTextbookData da = new MyTextbookData();
		JsonArray ja = jo.getJsonArray("data");
		for (int i = 0; i < ja.size(); i++) {
			JsonObject temp = (JsonObject) ja.get(i);
			LessonData l = new LessonData();
			l.id = temp.getString("id");
			l.name = temp.getString("name");
			JsonArray child = temp.getJsonArray("child");
			LinkedHashMap<LessonData, List<LessonData>> map2 = new LinkedHashMap<LessonData, List<LessonData>>();
			// A missing child array counts as empty, so the node still gets an entry, with an
			// empty map here or an empty list at the next level.
			for (int j = 0; child != null && j < child.size(); j++) {
				JsonObject temp2 = (JsonObject) child.get(j);
				LessonData l2 = new LessonData();
				l2.id = temp2.getString("id");
				l2.name = temp2.getString("name");
				JsonArray child2 = temp2.getJsonArray("child");
				List<LessonData> list = new ArrayList<LessonData>();
				for (int k = 0; child2 != null && k < child2.size(); k++) {
					JsonObject temp3 = (JsonObject) child2.get(k);
					LessonData l3 = new LessonData();
					l3.id = temp3.getString("id");
					l3.name = temp3.getString("name");
					list.add(l3);
				}
				map2.put(l2, list);
			}
			da.map.put(l, map2);
		}
		return da;
	}

}
