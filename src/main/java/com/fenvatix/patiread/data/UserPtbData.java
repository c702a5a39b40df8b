/*
 * Reads a user id, nick and amount from JSON. ptb_num comes from the key "ptb_amount", and parse
 * has no null check, so it needs a non-null object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class UserPtbData {
	public String id;
	public String nick;
	public String ptb_num;
	
	public static UserPtbData parse(JsonObject jobj)
	{
		UserPtbData userPtb = new UserPtbData();
		userPtb.id = jobj.getString("id");
		userPtb.nick = jobj.getString("nick");
		userPtb.ptb_num = jobj.getString("ptb_amount");
		return userPtb;
	}
}
