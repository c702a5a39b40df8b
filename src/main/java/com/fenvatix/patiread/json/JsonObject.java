/*
 * Wraps one org.json object so screens can read server replies without handling JSONException.
 * Every getter falls back to an empty or zero value instead of throwing. The constructor is
 * package-private, so outside code starts from parse and moves down through getJsonObject and
 * getJsonArray.
 */
package com.fenvatix.patiread.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对 org.json 的封装，取值不抛异常。
 * getString 只返回字符串值：缺少的键、null 以及数字等其他类型都给 ""（数字用 getNum 取）。
 * getJsonObject / getJsonArray 在键缺少或类型不符时返回 null，嵌套的对象和数组会再包一层。
 */
public class JsonObject {
	private final JSONObject json;

	JsonObject(JSONObject json) {
		this.json = json;
	}

	/**
	 * 解析 JSON 文本；null、空串或不是 JSON 对象的文本返回 null。
	 */
	public static JsonObject parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JsonObject(new JSONObject(text));
		} catch (JSONException e) {
			return null;
		}
	}

	public String getString(String key) {
		Object value = json.opt(key);
		return value instanceof String ? (String) value : "";
	}

	/**
	 * 数字值；缺少或不是数字时为 0。
	 */
	public Number getNum(String key) {
		Object value = json.opt(key);
		// The fallback is a boxed Integer 0, so callers use intValue or doubleValue rather than a
		// cast.
		return value instanceof Number ? (Number) value : 0;
	}

	/**
	 * true 或 "true" 为真，其余（包括缺少）为假。
	 */
	public boolean getBool(String key) {
		return json.optBoolean(key);
	}

	public JsonObject getJsonObject(String key) {
		Object value = json.opt(key);
		// A new wrapper is made on each call, and a JSON null or a string value here gives null.
		return value instanceof JSONObject ? new JsonObject((JSONObject) value) : null;
	}

	public JsonArray getJsonArray(String key) {
		Object value = json.opt(key);
		return value instanceof JSONArray ? new JsonArray((JSONArray) value) : null;
	}

	public String toJsonString() {
		return json.toString();
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
