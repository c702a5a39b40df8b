/*
 * Parses a tree of filter options. Each node has a key, a value and child options parsed by the
 * same method, so the nesting goes as deep as the JSON does.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FilterData {

	public String key;
	public String value;
	public List<FilterData> options = new ArrayList<FilterData>();

	public static FilterData parse(JsonObject json) {
		if (json == null) {
			return null;
		}
		FilterData model = new FilterData();
		model.key = json.getString("key");
		model.value = json.getString("value");

		JsonArray array = json.getJsonArray("options");
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {

				// A recursive call: a null element adds a null child, and each nesting level adds
				// one stack frame.
				model.options.add(parse((JsonObject) array.get(i)));
			}
		}

		return model;
	}
}
