/*
 * Parses a class feed post: text, creation time, comment count, class id, the image list, the
 * image-tag flag, a linked item outline and the poster's user data. isTag turns the tags string
 * into a boolean, so callers need not compare the text themselves.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FeedData {
	public String id;
	public String content;
	/**
	 * Kept in the order of the image_list array; never null, and left empty when the array is
	 * missing.
	 */
	public List<ImageData> image_list = new ArrayList<ImageData>();

	public String create_time;
	public String comment_num;
	public String class_id;
	public String imageTagList; //1：有 0: 无    第一张图是否有需要标记的
	public String tags; // 1 是 0 不是
	public ItemOutlineData item;

	
	public UserBaseData userInfo;
	public static FeedData parse(JsonObject json) {
		if (json == null) {
			return null;
		}
		FeedData data = new FeedData();
		data.id = json.getString("id");
		data.content = json.getString("content");
		data.create_time = json.getString("create_time");
		data.comment_num = json.getString("comment_num");
		data.class_id = json.getString("class_id");
		data.imageTagList = json.getString("imageTagList");
		data.userInfo = UserBaseData.parser(json.getJsonObject("userInfo"));
		data.item = ItemOutlineData.parse(json.getJsonObject("item"));
		JsonArray array = json.getJsonArray("image_list");
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				data.image_list.add(ImageData.parse((JsonObject) array.get(i)));
			}
		}
		data.tags = json.getString("tags");

		return data;
	}
	
	public boolean isTag(){
		
		// TextUtils.equals accepts null, so a missing tags value gives false; only the exact text
		// "1" gives true, and "true" or " 1" give false.
		return TextUtils.equals(tags, "1") ? true : false;
	}
}
