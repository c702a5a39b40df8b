/*
 * Parses a single key and value pair of strings from JSON, returning null for a null object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class KeyValueData{
    /**
     * Holds the fully qualified class name.
     */
    public static final String TAG = KeyValueData.class.getCanonicalName();
	public String key;
	public String value;
	public static KeyValueData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		KeyValueData data = new KeyValueData();
		data.key = json.getString("key");
		data.value = json.getString("value");
		return data;
	}
}
