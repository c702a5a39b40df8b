/*
 * Maps one JSON subtitle entry to its begintime and content strings, returning null when given no
 * object; both values stay as text and are not parsed.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class SubTitleData {
	public static final String TAG = "com.fenvatix.patiread.data.SubTitleData";
//	-- begintime
//	-- content
	public String begintime;
	public String content;
	
	public static SubTitleData parser(JsonObject jobj){
		if ( jobj == null) {
			return null;
		}
		SubTitleData subtitle = new SubTitleData();
		subtitle.begintime = jobj.getString("begintime");
		subtitle.content = jobj.getString("content");
		return subtitle;
	}
}
