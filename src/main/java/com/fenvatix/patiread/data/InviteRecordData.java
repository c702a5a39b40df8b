package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class InviteRecordData {

	public String uid;
	public String nick;
	public String time;

	/**
	 * json must be non-null; it is not checked for null, so null throws.
	 */
	public static InviteRecordData parse(JsonObject json) {
		InviteRecordData data = new InviteRecordData();
		data.uid = json.getString("uid");
		data.nick = json.getString("nick");
		data.time = json.getString("time");
		return data;
	}
}
