/*
 * Parses a reading page's status string and its nested readtextInfo, built by
 * ReadTextData2.parser; a null object gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

/**
 * Serializable, so the type of readtextInfo must be serializable as well for an instance to
 * serialize.
 */
public class GeneralReadingPageData implements Serializable{
	
	public String status;
	public ReadTextData2 readtextInfo;
	
	public static GeneralReadingPageData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		GeneralReadingPageData data = new GeneralReadingPageData();
		data.status = json.getString("status");
		data.readtextInfo = ReadTextData2.parser(json.getJsonObject("readtextInfo"));

		return data;
	}
}
