/*
 * Parses one recharge item's id, name, price and product_id, copying all four as strings with no
 * conversion; null input gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class PTBItemData {
	public String id;
	public String name;
	public String price;
	public String product_id;
	
	public static PTBItemData parser(JsonObject jo){
		if(jo==null)
			return null;
		PTBItemData da = new PTBItemData();
		da.id = jo.getString("id");
		da.name = jo.getString("name");
		da.price = jo.getString("price");
		da.product_id = jo.getString("product_id");
		return da;
	}
}
