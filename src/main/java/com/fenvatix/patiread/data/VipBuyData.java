/*
 * Parses a VIP purchase page: an advertising block via adObjectList.parserAD, the iPhoneToexamine
 * string, and a list of VipBuyItemData built in array order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class VipBuyData {
	public adObjectList advertising;
	
	public String iPhoneToexamine;
	
	public List<VipBuyItemData> vipitems;
	
	/**
	 * vipitems is created here, so it is empty rather than null when the server sends no items.
	 */
	public VipBuyData(){
		this.vipitems = new ArrayList<VipBuyItemData>();
	}
	public static VipBuyData parser(JsonObject jobj)
	{
		if(jobj == null)
			return null;
		VipBuyData data = new VipBuyData();
		data.advertising = adObjectList.parserAD(jobj.getJsonObject("advertising"));
		
		data.iPhoneToexamine = jobj.getString("iPhoneToexamine");
		
		JsonArray jvipitems = jobj.getJsonArray("vipitems");
		if(jvipitems != null && jvipitems.size() > 0)
		{
			for(int i = 0; i < jvipitems.size(); i++)
			{
				VipBuyItemData item = VipBuyItemData.parser((JsonObject) jvipitems.get(i));
				data.vipitems.add(item);
			}
		}
		return data;
	}
}
