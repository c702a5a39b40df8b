/*
 * Maps a subscription-list JSON object onto a total count string, an empty-list message and a list
 * of ExtraReadingOutlineData items, each parsed by that class in array order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 我的订阅列表实体MoldeData
 *
 */

public class MySubscriptionListData {
	public String total;  		//返回记录数
	public String noResultsDesc;//无记录时文字描述 如：快去关注感兴趣的人吧
	public List<ExtraReadingOutlineData> list  = new ArrayList<ExtraReadingOutlineData>(); 		//数据列表

	/**
	 * Returns null for null input; a missing or empty list array leaves list as the empty
	 * ArrayList created with the field.
	 */
	public static MySubscriptionListData parser(JsonObject jo) {
		if (jo == null)
			return null;
		MySubscriptionListData da = new MySubscriptionListData();
		da.total = jo.getString("total");
		da.noResultsDesc = jo.getString("noResultsDesc");

		JsonArray list = jo.getJsonArray("list");
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				da.list.add(ExtraReadingOutlineData.parser((JsonObject) list.get(i)));
			}
		}
		return da;
	}
	
}
