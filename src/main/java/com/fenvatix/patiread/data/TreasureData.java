/*
 * Reads one collected treasure from JSON as a name, an icon address and a count, all kept as
 * strings; a null object gives a null result.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class TreasureData {
	public static final String TAG = "com.fenvatix.patiread.data.TreasureData";
//	-- name 珍藏名称
//	-- icon  图标
//	-- num 数量
	
	public String name;
	public String icon;
	public String num;
	public static TreasureData parser(JsonObject jobj){
		if (jobj == null) {
			return null;
		}
		TreasureData tr = new TreasureData();
		tr.name = jobj.getString("name");
		tr.icon = jobj.getString("icon");
		tr.num = jobj.getString("num");
		return tr;
	}
}
