/*
 * Parses a selectable option tree, recursing into childs so that each child is itself an
 * OptionData.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

/**
 * 通用可选择属性类
 *
 */
public class OptionData{
	public String key;//参数id  
	public String name;//如：大学 ,家长 
	public String value;//弹出对话框框内容
	public ArrayList<OptionData> childs=new ArrayList<>();
	
	public static OptionData parser(JsonObject jo){
		if(jo==null)
			return null;
		OptionData da = new OptionData();
		da.key = jo.getString("key");
		if(TextUtils.isEmpty(da.key)){
			// Falls back to the numeric form of key when the string lookup is empty; concatenating
			// with the empty string turns the number into text.
			da.key = ""+ jo.getNum("key");
		}
		da.name = jo.getString("name");
		if(TextUtils.isEmpty(da.name)){
			da.name = jo.getString("value");
		}
		// value always mirrors name, which itself falls back to the JSON value field.
		da.value = da.name;
		JsonArray ja = jo.getJsonArray("childs");
		if(ja!=null&&ja.size()>0){
			for(int i=0; i<ja.size(); i++){
				da.childs.add(parser((JsonObject) ja.get(i)));
			}
		}
		return da;
	}
}
