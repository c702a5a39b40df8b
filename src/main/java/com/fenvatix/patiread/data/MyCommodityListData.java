/*
 * Parses bought items: the count string is copied, and each boughtItemList element becomes a
 * BoughtItemData in array order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class MyCommodityListData {
	
	public String boughtItemTotal; //已购商品个数
	
	public ArrayList<BoughtItemData> boughtItemList;
	
	public static MyCommodityListData parser(JsonObject dataObj) {
		if(dataObj == null) return null;
		MyCommodityListData data = new MyCommodityListData();
		data.boughtItemTotal = dataObj.getString("boughtItemTotal");
		JsonArray array = dataObj.getJsonArray("boughtItemList");
		// boughtItemList is left null, not empty, when the array is missing or has no elements.
		if (array != null && array.size() > 0) {
			data.boughtItemList = new ArrayList<BoughtItemData>();
			for (int i = 0; i < array.size(); i++)
				data.boughtItemList.add(BoughtItemData.parser((JsonObject) array.get(i)));
		}
		return data;
	}

}
