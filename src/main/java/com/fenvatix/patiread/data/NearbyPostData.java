/*
 * Parses a nearby-posts page into a total count string and PostData items in array order; null
 * input gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *周边实体MoldeData
 *
 */
public class NearbyPostData {
	public String total;
	public List<PostData> list = new ArrayList<PostData>();

	public static NearbyPostData parse(JsonObject jo){
		if(jo==null)
			return null;
		NearbyPostData da = new NearbyPostData();
		da.total = jo.getString("total");
		JsonArray ja = jo.getJsonArray("list");
		// The null check sits in the loop condition, so a missing list array just leaves the list
		// empty.
		for(int i = 0; ja!=null&&i<ja.size();i++){
			JsonObject temp = (JsonObject) ja.get(i);
			da.list.add(PostData.parse(temp));
		}
		return da;
	}
}
