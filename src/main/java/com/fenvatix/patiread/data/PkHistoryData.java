/*
 * Holds one entry of a player's match history: opponent profile, time, result and text name, all
 * parsed as strings from a JSON object. parse applies the same avatar split and tag rule as the
 * player profile class. The two predicates compare the stored flag strings to "1" and "2".
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PkHistoryData {
	public String user_id;
	public String nick;
	public String avator;
    public String create_time;

    public String is_win;
    public String is_official;
    public String role;
    public String text_name;
    public String avator_head;
    public String avator_frame;
    public String tag;
    public String isVip;

    public boolean isOfficial(){
        return TextUtils.equals(is_official, "1");
    }
    public boolean isTeacher(){
        return TextUtils.equals(role, "2");
    }
	public static PkHistoryData parse(JsonObject json) {
        PkHistoryData data = new PkHistoryData();
		data.user_id = json.getString("user_id");
		data.nick = json.getString("nick");
		data.avator = json.getString("avator");

        // 头像地址可能带有 "?frame=" 头像框参数
        if(!TextUtils.isEmpty(data.avator)){
            // The head and frame are set only when exactly one "?frame=" occurs. With two
            // occurrences the split gives three pieces, so the else branch stores the whole
            // address as the head. With an empty or null avator, both fields stay null.
            String c [] = data.avator.split("\\?frame=");
            if(c.length == 2){
                data.avator_head = c[0];
                try {
                    data.avator_frame = URLDecoder.decode(c[1],"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else{
                data.avator_head = data.avator;
            }
        }

        data.create_time = json.getString("create_time");
        data.is_win = json.getString("is_win");
        data.is_official = json.getString("is_official");
        data.role = json.getString("role");
        data.text_name = json.getString("text_name");
        // This is computed after is_official and role are read, because it depends on both.
        // Official "1" gives "3"; otherwise the tag is the role.
        data.tag = TextUtils.equals(data.is_official ,"1")? "3" : data.role;

        data.isVip = json.getString("isVip");
		return data;
	}

}
