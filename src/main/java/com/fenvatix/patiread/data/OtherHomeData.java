/*
 * Parses another user's home page into user info and share info, each handled by its own parser,
 * plus the follow flag as a string; null input gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 
 *其它人主页实体MoldeData
 *
 */

public class OtherHomeData {
	public static final String TAG = "com.fenvatix.patiread.data.OtherHomeData";
	public UserBaseData userInfo;  //用户信息
	public String isFollow;//是否订阅 0开启 1关闭
	public ShareData shareInfo;//分享数据

	public static OtherHomeData parser(JsonObject jo) {
		if (jo == null)
			return null;

		OtherHomeData da = new OtherHomeData();
		da.userInfo = UserBaseData.parser(jo.getJsonObject("userInfo"));
		da.isFollow = jo.getString("isFollow");
		da.shareInfo = ShareData.parser(jo.getJsonObject("shareInfo"));

		return da;
	}
	
}
