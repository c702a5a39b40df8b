/*
 * Parses the summary of an extra-reading item: identity, cover, announcer, tag, introduction,
 * price, the exchange and free flags, and the due time, each kept as the string under its JSON
 * key.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ExtraReadingOutlineData {
	public String id;
	public String name;
	public String cover;
	public String announcer;
	public String tag;
	public String introduce;
	/**
	 * price stays text, so any arithmetic needs a parse by the caller.
	 */
	public String price;
	public String is_exchange; // 是否可兑换 1 可以 0 不可以
	public String is_user_exchange;// 是否兑换 1 已经兑换 0 未兑换
	public String is_free;
	public String due_time; // 到期时间

	public static ExtraReadingOutlineData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		ExtraReadingOutlineData data = new ExtraReadingOutlineData();
		data.id = json.getString("id");
		data.name = json.getString("name");
		data.cover = json.getString("cover");
		data.announcer = json.getString("announcer");
		data.tag = json.getString("tag");
		data.introduce = json.getString("introduce");
		data.price = json.getString("price");
		data.is_exchange = json.getString("is_exchange");
		data.is_user_exchange = json.getString("is_user_exchange");
		data.is_free = json.getString("is_free");
		data.due_time = json.getString("due_time");

		return data;
	}
}
