/*
 * Read-only view over an org.json array. get converts each element on every call, so nested
 * structures are walked with the same wrapper types as JsonObject. An index out of range gives
 * null, since opt does not throw.
 */
package com.fenvatix.patiread.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * org.json 数组的封装：元素中的对象和数组包装成 JsonObject / JsonArray，null 元素给 null，
 * 字符串和数字原样返回。
 */
public class JsonArray {
	private final JSONArray array;

	JsonArray(JSONArray array) {
		this.array = array;
	}

	public int size() {
		return array.length();
	}

	public Object get(int index) {
		Object value = array.opt(index);
		if (value instanceof JSONObject) {
			return new JsonObject((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return new JsonArray((JSONArray) value);
		}
		return value == JSONObject.NULL ? null : value;
	}
}
