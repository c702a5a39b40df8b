/*
 * Holds three text sections of an analysis, copied straight from JSON strings and able to be
 * written with Java serialization; null input gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

/**
 * 原创 --> 详情 --> 原创解析
 * 
 */
public class OriginalAnalysisData implements Serializable {
	public String author;	//作者及作品信息
	public String creativeBg;//创作背景
	public String translation;//翻译内文
	
	public static OriginalAnalysisData parser(JsonObject jo){
		if(jo==null)
			return null;
		OriginalAnalysisData da = new OriginalAnalysisData();
		da.author = jo.getString("author");
		da.creativeBg = jo.getString("creativeBg");
		da.translation = jo.getString("translation");
		return da;
	}
	
}
