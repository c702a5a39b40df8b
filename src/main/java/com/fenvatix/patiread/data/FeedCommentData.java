/*
 * Parses a feed comment (id, text, time, reply fields and author) using the same keys that
 * CommentData reads.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class FeedCommentData{

	public String id;
	public String content;

    public String create_time;
    public String reply_nick;
    public String is_reply;

    public UserBaseData userInfo;

	/**
	 * json must be non-null: it is read at once with no null check, so null throws
	 * NullPointerException.
	 */
	public static FeedCommentData parse(JsonObject json){

		FeedCommentData data = new FeedCommentData();
		data.id = json.getString("id");
		data.content = json.getString("content");
        data.create_time = json.getString("create_time");
        data.reply_nick = json.getString("reply_nick");
        data.is_reply = json.getString("is_reply");
		data.userInfo = UserBaseData.parser(json.getJsonObject("userInfo"));

		return data;
	}
}
