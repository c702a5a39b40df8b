/*
 * Builds a homework record from a JSON object by copying its id and handing the nested
 * readTextInfo and teacBookInfo objects to the ReadTextBaseData and TextBookData parsers.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ClassHomeworkData {
	public String id;
	public ReadTextBaseData readTextInfo;
	public TextBookData		teacBookInfo;

	public static ClassHomeworkData parse(JsonObject jsonObj) {
		ClassHomeworkData mData = new ClassHomeworkData();

		mData.id = jsonObj.getString("id");
		JsonObject readObj = jsonObj.getJsonObject("readTextInfo");
		mData.readTextInfo = ReadTextBaseData.parser(readObj);

		JsonObject bookObj = jsonObj.getJsonObject("teacBookInfo");
		mData.teacBookInfo = TextBookData.parser(bookObj);
		return mData;
	}
}
