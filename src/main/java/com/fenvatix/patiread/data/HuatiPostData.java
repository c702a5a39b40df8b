/*
 * Parses a topic's post page: the topic name, the total as text, the posts built by PostData.parse
 * and the related topics built by ObjectData.parse. Both lists start empty and take their array's
 * elements in order, so a missing array leaves its list empty rather than null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class HuatiPostData {
	public List<PostData> list = new ArrayList<PostData>();
	public String topicName;
	public String total;
	
	public List<ObjectData> topics = new ArrayList<ObjectData>();
	
	public static HuatiPostData parse(JsonObject json) {
		if (json == null) {
			return null;
		}
		HuatiPostData data = new HuatiPostData();
		data.total = json.getString("total");
		data.topicName = json.getString("topicName");
		JsonArray array = json.getJsonArray("list");
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				data.list.add(PostData.parse((JsonObject) array.get(i)));
			}
		}
		
		JsonArray array2 = json.getJsonArray("topics");
		if (array2 != null) {
			for (int i = 0; i < array2.size(); i++) {
				data.topics.add(ObjectData.parse((JsonObject) array2.get(i)));
			}
		}
		return data;
	}
}
