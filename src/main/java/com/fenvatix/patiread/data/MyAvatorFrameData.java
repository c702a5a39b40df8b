/*
 * Reads an avatar frame's id, name, image URL and status string from a JSON object; isSelected is
 * never set by parse, so every parsed instance starts unselected.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class MyAvatorFrameData {
	
	public String id;   //头像框id
	
	public String name; //头像框名称
	
	public String image_url; //头像框url
	
	public String status; //头像是否失效（0：未获得，1：已获得，2：已使用）
	
	public boolean isSelected = false;//用于区分当前是否被选中,不区分从服务器获取的值
	
	public static MyAvatorFrameData parse(JsonObject obj){
		MyAvatorFrameData data = new MyAvatorFrameData();
		data.id       = obj.getString("id");
		data.name     = obj.getString("name");
		data.image_url = obj.getString("image_url");
		data.status = obj.getString("status");
		return data;
	}

}
