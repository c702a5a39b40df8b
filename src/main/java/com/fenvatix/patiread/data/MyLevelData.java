/*
 * Parses a user's level page: the current level name, current, minimum and maximum score and the
 * upgrade message as strings, plus a list of point message strings and a list of levels as
 * key-value pairs.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class MyLevelData {
	public static final String TAG = MyLevelData.class.getCanonicalName();
	public String currentLevelName;  //当前等级名称

	public String currenScore;      //当前等级积分

	public String minScore;        //当前等级最小积分

	public String maxScore;        //当前等级最大积分

	public String upgradeLevelMessage; //等级文案

	public ArrayList<String> pointsMessageList; //积分列表名称

	public ArrayList<KeyValueData> levelList;
	public static MyLevelData parser(JsonObject dataObj)
	{
		if (dataObj == null)
			return null;
		MyLevelData data = new MyLevelData();
		data.currentLevelName = dataObj.getString("currentLevelName");
		data.currenScore = dataObj.getString("currenScore");
		data.minScore = dataObj.getString("minScore");
		data.maxScore = dataObj.getString("maxScore");
		data.upgradeLevelMessage = dataObj.getString("upgradeLevelMessage");
		JsonArray array = dataObj.getJsonArray("pointsMessageList");
		// pointsMessageList is filled only from a non-empty array and otherwise stays null;
		// elements are stored via toString, not parsed as objects.
		if (array != null && array.size() > 0)
		{
			data.pointsMessageList = new ArrayList<String>();
			for (int i = 0; i < array.size(); i++)
				data.pointsMessageList.add(array.get(i).toString());
		}

		// levelList follows the same rule, staying null when absent or empty.
		array = dataObj.getJsonArray("levelList");
		if (array != null && array.size() > 0)
		{
			data.levelList = new ArrayList<KeyValueData>();
			for (int i = 0; i < array.size(); i++)
				data.levelList.add(KeyValueData.parser((JsonObject) array.get(i)));
		}

		return data;
	}
}
