/*
 * Parses a comment's id, text, creation time and reply fields as strings, and builds the author
 * from the nested userInfo object through UserBaseData.parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class CommentData {
    public static final String TAG = CommentData.class.getCanonicalName();
	public String id;
	public String content;
    public String create_time;
    public String reply_nick;
    public String is_reply;

	/**
	 * Filled from the nested userInfo object, not from top-level keys.
	 */
	public UserBaseData userInfo;

	public static CommentData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		CommentData data = new CommentData();
		data.id = json.getString("id");
		data.content = json.getString("content");
        data.create_time = json.getString("create_time");
        data.reply_nick = json.getString("reply_nick");
        data.is_reply = json.getString("is_reply");

		data.userInfo = UserBaseData.parser(json.getJsonObject("userInfo"));
		return data;
	}
}
