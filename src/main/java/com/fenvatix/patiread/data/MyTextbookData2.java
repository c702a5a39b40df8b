/*
 * Builds the same three-level textbook tree as nested LinkedHashMaps, but first adds a prompt
 * entry whose three levels carry id "-1". Empty levels are filled with a "none" entry whose id is
 * the empty string. As a result, every top-level key maps to at least one second-level key, and
 * every second-level key maps to a list of at least one item.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MyTextbookData2 implements Serializable{
	public LinkedHashMap<LessonData,LinkedHashMap<LessonData,ArrayList<LessonData>>> map = new LinkedHashMap<LessonData,LinkedHashMap<LessonData,ArrayList<LessonData>>>();
	
	public static MyTextbookData2 parse(JsonObject jo) {
		MyTextbookData2 da = new MyTextbookData2();

		LessonData ld = new LessonData();
		ld.id = "-1";
		ld.name = "请选择教材";
		LessonData ld2 = new LessonData();
		ld2.id = "-1";
		ld2.name = "请选择书册";
		LessonData ld3 = new LessonData();
		ld3.id = "-1";
		ld3.name = "请选择课文";
		ArrayList<LessonData> ll = new ArrayList<LessonData>();
		ll.add(ld3);
		LinkedHashMap<LessonData, ArrayList<LessonData>> lm = new LinkedHashMap<LessonData, ArrayList<LessonData>>();
		lm.put(ld2, ll);
		// The prompt entry goes in first, so in insertion order it comes before every parsed
		// entry.
		da.map.put(ld, lm);
		
		JsonArray ja = jo.getJsonArray("data");
		// With no data array, the result holds only the prompt entry.
		if(ja!=null){
			for(int i=0; i<ja.size();i++){
				JsonObject temp = (JsonObject) ja.get(i);
				LessonData l = new LessonData();
				l.id = temp.getString("id");
				l.name = temp.getString("name");
				JsonArray child = temp.getJsonArray("child");
				LinkedHashMap<LessonData,ArrayList<LessonData>>map2 = new LinkedHashMap<LessonData,ArrayList<LessonData>>();
				if(child==null||child.size()==0){
					// Assigning fresh objects to ld2, ld3 and ll leaves the prompt entry already
					// in the map unchanged.
					ld2 = new LessonData();
					ld2.id = "";
					ld2.name = "暂无课本";
					ll = new ArrayList<LessonData>();
					ld3 = new LessonData();
					ld3.id = "";
					ld3.name = "暂无课文";
					ll.add(ld3);
					map2.put(ld2, ll);
				}else{
					for(int j=0;j<child.size();j++){
						JsonObject temp2 = (JsonObject) child.get(j);
						LessonData l2 = new LessonData();
						l2.id = temp2.getString("id");
						l2.name = temp2.getString("name");
						JsonArray child2 = temp2.getJsonArray("child");
						ArrayList<LessonData> list = new ArrayList<LessonData>();
						// A second-level entry without children gets a single "none" item in its
						// list.
						if(child2==null||child2.size()==0){
							ld3 = new LessonData();
							ld3.id = "";
							ld3.name = "暂无课文";
							list.add(ld3);
						}else{
							for(int k=0;k<child2.size();k++){
								JsonObject temp3 = (JsonObject) child2.get(k);
								LessonData l3 = new LessonData();
								l3.id = temp3.getString("id");
								l3.name = temp3.getString("name");
								list.add(l3);
							}
						}
						map2.put(l2, list);
					}
				}
				da.map.put(l, map2);
			}
		}
		return da;
	}

}
