/*
 * Maps a class text's JSON object (id, name, cover, author, tag and the free and exchange flags)
 * onto public string fields; parser returns null for a null object and otherwise copies each key
 * unchanged.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ClassTextData{

	public String id;
	public String name;
	public String cover;
	public String author;
	public String tag;
	/**
	 * The is_* flags stay raw strings; callers compare the text.
	 */
	public String is_free;
    public String is_exchange;
    public String is_user_exchange;

	public static ClassTextData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		ClassTextData data = new ClassTextData();
		data.id = json.getString("id");
		data.name = json.getString("name");
		data.cover = json.getString("cover");
		data.author = json.getString("author");
		data.tag = json.getString("tag");
		data.is_free = json.getString("is_free");
		data.is_exchange = json.getString("is_exchange");
		data.is_user_exchange = json.getString("is_user_exchange");
		return data;
	}
}
