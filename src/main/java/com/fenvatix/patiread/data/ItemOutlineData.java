/*
 * Parses a short item reference (id, image URL and the seller's outline info), which FeedData
 * reads as a post's linked item.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ItemOutlineData{
	
	public String id;
	public String image_url;
	
	public  UserOutlineInfoData seller_info;

	
	public static ItemOutlineData parse(JsonObject json){
		
		if(json == null){
			return null;
		}
		ItemOutlineData data = new ItemOutlineData();
		data.id = json.getString("id");
		data.image_url = json.getString("image_url");
		data.seller_info = UserOutlineInfoData.parse(json.getJsonObject("seller_info"));
		return data;
	}
}
