/*
 * Parses one honor badge: id, name, description, icon and whether the user holds it, with the 0/1
 * codes noted below.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class HonorData{

	public String honorId;
	public String honorName;
    public String honorInfo;
    public String isUserHonor;
    public String icon;
    
    //isUserHonor 0 未获得 1已获得

	public static HonorData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		HonorData data = new HonorData();
		data.honorId = json.getString("honorId");
		data.honorName = json.getString("honorName");
        data.honorInfo = json.getString("honorInfo");
        data.isUserHonor = json.getString("isUserHonor");
        data.icon = json.getString("icon");
		return data;
	}
}
