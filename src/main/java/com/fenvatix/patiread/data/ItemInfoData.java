/*
 * Parses a shop item's id, name, image URL, detail, price, currency, inventory and trade count
 * from JSON; a null object yields null, and every value stays a string.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ItemInfoData {

	public String id;
	public String name;
	public String image_url;
	public String detail;
	public String price;
	public String currency;
	/**
	 * inventory and trade_num are text; parse them before any numeric test, such as a check for
	 * stock above zero.
	 */
	public String inventory;
	public String trade_num;
	
	public static ItemInfoData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		ItemInfoData data = new ItemInfoData();
		data.id = json.getString("id");
		data.name = json.getString("name");
		data.image_url = json.getString("image_url");
        data.detail = json.getString("detail");
		data.price = json.getString("price");
		data.currency = json.getString("currency");
		data.inventory = json.getString("inventory");
        data.trade_num = json.getString("trade_num");
		return data;
	}
}
