/*
 * Copies the key, value and cover strings of one JSON object into a new instance, returning null
 * for null input.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class MulitObject {
    public String key;
    public String value;
    public String cover;
	public static MulitObject parser(JsonObject dataObj) {
		if (dataObj == null)
			return null;
		MulitObject model = new MulitObject();
		model.key = dataObj.getString("key");
		model.value = dataObj.getString("value");
		model.cover = dataObj.getString("cover");
		return model;
	}
}
