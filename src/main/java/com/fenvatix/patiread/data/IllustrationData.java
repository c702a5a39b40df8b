/*
 * Parses one illustration's id, URL, name, author, price and status from JSON, all as strings.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class IllustrationData {
	public String id;
	public String url;
	public String name;
	public String author;
	public String price;
	public String status;

	/**
	 * A selection flag held only on the client; parser never sets it, so every parsed instance
	 * starts unselected.
	 */
	public boolean isChoose = false;

	public static IllustrationData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		IllustrationData data = new IllustrationData();
		data.id = json.getString("id");
		data.url = json.getString("url");
		data.name = json.getString("name");
		data.author = json.getString("author");
		data.status = json.getString("status");
		data.price = json.getString("price");
		return data;
	}
}
