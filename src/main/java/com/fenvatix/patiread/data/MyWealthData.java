/*
 * Reads the wealth summary: two amounts kept as strings, a list of avatar frames parsed by
 * MyAvatorFrameData, and a list of text lines.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *我 -> 我的财富
 * 
 */
public class MyWealthData {
	public String ptbAmount ; //我的帕币
	public String flowerNum;  //我的花朵
	public List<MyAvatorFrameData> avatorFrameList = new ArrayList<>();//我的头像框
	public List<String> howEarnFlower = new ArrayList<>();//如何获得花朵
	
	public static MyWealthData parse(JsonObject jo){
		MyWealthData da = new MyWealthData();
		da.ptbAmount = jo.getString("ptbAmount");
		da.flowerNum = jo.getString("flowerNum");
		JsonArray ja = jo.getJsonArray("avatorFrameList");
		if(ja!=null&&ja.size()>0){
			for(int i=0;i<ja.size();i++){
				da.avatorFrameList.add(MyAvatorFrameData.parse((JsonObject) ja.get(i)));
			}
		}
		ja = jo.getJsonArray("howEarnFlower");
		if(ja!=null&&ja.size()>0){
			for(int i=0;i<ja.size();i++){
				// Each element is stored through toString(), so the list holds the string form of
				// whatever the array contains.
				da.howEarnFlower.add(ja.get(i).toString());
			}
		}
		return da;
	}
}
