/*
 * Holds one share entry (description, image URL, link and title), copied from JSON strings; a null
 * object yields null, which H5ShareData then keeps for that channel.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class H5ShareItemData implements Serializable {
	public static final String TAG = H5ShareItemData.class.getCanonicalName();
	private static final long serialVersionUID = 1L;
	public String desc;
	public String imgUrl;
	public String link;
	public String title;
	public static H5ShareItemData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		H5ShareItemData data = new H5ShareItemData();
		data.desc = json.getString("desc");
		data.imgUrl = json.getString("imgUrl");
		data.link = json.getString("link");
		data.title = json.getString("title");
		return data;
	}
}
