/*
 * Holds one message's content and onclick strings read from JSON; null input gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 
 *留言实体
 *
 */
public class NewsLetter {
	public String content;
	public String onclick;

	public static NewsLetter parser(JsonObject jo){
		if(jo==null)
			return null;
		NewsLetter da = new NewsLetter();
		da.content = jo.getString("content");
		da.onclick = jo.getString("onclick");
		return da;
	}
}
