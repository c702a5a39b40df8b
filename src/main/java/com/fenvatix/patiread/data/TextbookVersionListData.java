/*
 * Holds the list of textbook versions as key/value pairs, either parsed from a server result or
 * built locally by getData. Both routes give the same shape, except that parser leaves the list
 * null when the array is missing or empty.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class TextbookVersionListData {
	public static final String TAG = "com.fenvatix.patiread.data.TextbookVersionListData";
	
//	--textbookVersionList  版本组
//	-- textbookVersionList.key   版本key
//	-- textbookVersionList.value  版本名
	
	public ArrayList<KeyValueData> textbookVersionList;
	
	/**
	 * Returns null only for a null input. Each array element must be a JSON object and goes
	 * through KeyValueData.parser in order.
	 */
	public static TextbookVersionListData parser(JsonObject result) {
		if (result == null) {
			return null;
		}
		TextbookVersionListData data = new TextbookVersionListData();
		JsonArray jarray = result.getJsonArray("textbookVersionList");
		if (jarray != null && jarray.size() > 0) {
			int size = jarray.size();
			data.textbookVersionList = new ArrayList<KeyValueData>();
			for (int i = 0; i < size; i++) {
				KeyValueData number = KeyValueData.parser((JsonObject) jarray.get(i));
				data.textbookVersionList.add(number);
			}
		}
		return data;
	}
	
	/**
	 * Builds eight fixed entries in display order. The first four have distinct keys; the last
	 * four share the same key, so only their value tells those four apart. Each call makes new
	 * objects, so changing the returned list leaves later calls unaffected.
	 */
	public static TextbookVersionListData getData(){
		TextbookVersionListData data = new TextbookVersionListData();
		data.textbookVersionList = new ArrayList<KeyValueData>();
		KeyValueData one = new KeyValueData();
		one.key = "111";
		one.value = "人教版";
		KeyValueData two = new KeyValueData();
		two.key = "222";
		two.value = "部编版";
		KeyValueData three = new KeyValueData();
		three.key = "333";
		three.value = "北师大版";
		KeyValueData four = new KeyValueData();
		four.key = "444";
		four.value = "二十四学堂";
		KeyValueData five = new KeyValueData();
		five.key = "";
		five.value = "笠翁对韵";
		KeyValueData six = new KeyValueData();
		six.key = "";
		six.value = "唐诗三百首";
		KeyValueData seven = new KeyValueData();
		seven.key = "";
		seven.value = "千家诗";
		KeyValueData eight = new KeyValueData();
		eight.key = "";
		eight.value = "三字经";
		
		data.textbookVersionList.add(one);
		data.textbookVersionList.add(two);
		data.textbookVersionList.add(three);
		data.textbookVersionList.add(four);
		data.textbookVersionList.add(five);
		data.textbookVersionList.add(six);
		data.textbookVersionList.add(seven);
		data.textbookVersionList.add(eight);
		return data;
	}
}
