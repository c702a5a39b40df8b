/*
 * Combines a commodity's item info, its share info and a phone number from one JSON object; a null
 * object gives null, and each nested part is built by its own parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class CommodityDetailData {
	
	public ItemInfoData itemInfo;
	public ShareData shareInfo;
    public String tel;
	
	public static CommodityDetailData parser(JsonObject json){
		if(json == null){
			return null;
		}
		CommodityDetailData data = new CommodityDetailData();
		data.itemInfo = ItemInfoData.parser(json.getJsonObject("itemInfo"));
		data.shareInfo = ShareData.parser(json.getJsonObject("shareInfo"));
        data.tel = json.getString("tel");
		return data;
	}
}
