/*
 * Describes one item in an exchange shop, parsed from JSON: id, name, image address, price,
 * currency code, remaining quota and delivery flags.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class TradeItemInfoData implements Serializable{
	public String id;
	public String name;
	public String image_url;
	public String price;
	public String currency;//货币(1荣誉值，2体魄币，3铅笔)
	public String quota_left;//剩余数量
	public String need_express;//需要快递
	public String free_postage;
	
	/**
	 * Returns null for a null input. price and quota_left stay strings, so any arithmetic on them
	 * needs a numeric conversion first.
	 */
	public static TradeItemInfoData parser(JsonObject jsonbj)
	{
		if(jsonbj == null)
			return null;
		TradeItemInfoData item = new TradeItemInfoData();
		item.id = jsonbj.getString("id");
		item.name = jsonbj.getString("name");
		item.image_url = jsonbj.getString("image_url");
		item.price = jsonbj.getString("price");
		item.currency = jsonbj.getString("currency");
		item.quota_left = jsonbj.getString("quota_left");
		item.need_express = jsonbj.getString("need_express");
		item.free_postage = jsonbj.getString("free_postage");
		return item;
	}
}
