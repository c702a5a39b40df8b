/*
 * Holds one player's profile and win/loss record for a match. The values are copied as strings
 * from a JSON object by parse. While parsing, parse also splits the avatar address into an image
 * part and a URL-decoded frame part and works out a display tag. isTeacher and isOfficial only
 * compare the stored role and is_official strings.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PkData implements Serializable {
	
	public String user_id;
	public String nick;
	public String avator;

	public String win_num;
	public String fail_num;
	public String win_rate;
    public String is_official;
    public String role;
    public String avator_frame;
    public String avator_head;
    public String tag;
    public String isVip;

    public boolean isTeacher(){

        return TextUtils.equals(role, "2");
    }
    public boolean isOfficial(){

        return TextUtils.equals(is_official ,"1");
    }

	public static PkData parse(JsonObject json) {
		PkData data = new PkData();
		data.user_id = json.getString("user_id");
		data.nick = json.getString("nick");
		data.avator = json.getString("avator");
        
		data.win_num = json.getString("win_num");
		data.fail_num = json.getString("fail_num");
		data.win_rate = json.getString("win_rate");

        data.is_official=json.getString("is_official");
        data.role=json.getString("role");
        data.isVip = json.getString("isVip");

        // 头像地址可能带有 "?frame=" 头像框参数
        if(!TextUtils.isEmpty(data.avator)){
            // Splits on the literal "?frame=". For example, "head.png?frame=f%2Fg.png" gives
            // avator_head "head.png" and avator_frame "f/g.png". "a.png?frame=" yields one piece,
            // because split drops trailing empty strings, so the whole string becomes the head.
            String c [] = data.avator.split("\\?frame=");
            if(c.length == 2){
                data.avator_head = c[0];
                try {
                    data.avator_frame = URLDecoder.decode(c[1],"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If decoding throws, avator_frame stays null while avator_head is already
                    // set.
                    e.printStackTrace();
                }
            }else{
                data.avator_head = data.avator;
            }
        }

        // Official accounts get tag "3" whatever their role, so is_official "1" with role "2"
        // gives "3". In every other case the tag is the role string itself.
        data.tag = TextUtils.equals(data.is_official ,"1")? "3" : data.role;

		return data;
	}

}
