/*
 * Parses the detail of an extra-reading item: its descriptive fields, the purchase notice, the
 * subscription flag, the chapter outlines and the share info. Chapters are added in array order by
 * ReadingChapterOutlineData.parser, and share info is then read from its own nested object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ExtrareadDetailData {
	public String id;
	public String name;
	public String cover;
	public String announcer;
	public String author;
	public String introduce;
	public String updatetime;
	public String purchaseNotice; // 购买须知
	public String hasSubscribed;// 1已订阅 0 未订阅
	/**
	 * Starts empty and is never reassigned, so callers can iterate it without a null check; with
	 * no chapters array it stays empty.
	 */
	public List<ReadingChapterOutlineData> chapters = new ArrayList<ReadingChapterOutlineData>();
	public ShareData shareInfo;

	public static ExtrareadDetailData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		ExtrareadDetailData data = new ExtrareadDetailData();
		data.id = json.getString("id");
		data.name = json.getString("name");
		data.cover = json.getString("cover");
		data.announcer = json.getString("announcer");
		data.author = json.getString("author");
		data.introduce = json.getString("introduce");
		data.updatetime = json.getString("updatetime");
		data.purchaseNotice = json.getString("purchaseNotice");
		data.hasSubscribed = json.getString("hasSubscribed");

		JsonArray array = json.getJsonArray("chapters");
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				// Each element is cast to JsonObject; an element that is not an object throws
				// ClassCastException.
				data.chapters.add(ReadingChapterOutlineData.parser((JsonObject) array.get(i)));
			}
		}
		data.shareInfo = ShareData.parser(json.getJsonObject("shareInfo"));

		return data;
	}
}
