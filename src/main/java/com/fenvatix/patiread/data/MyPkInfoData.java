/*
 * Builds the PK info page from one JSON object, mapping several server keys onto differently named
 * fields and parsing the history list and the nested share info.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的pk
 */
public class MyPkInfoData {

	public String user_id; // 用户id

	public String nick; // 用户昵称

	public String head_portraits; // 用户头像

	public String win_num; // 胜利场次

	public String win_max; // 连胜场次

	public String win_rate; // 胜率

	public String fail_num; // 败场次

	public String total; // pk总场次

	public String have_num; // 抽奖机会

	public ShareData shareInfo;

	public List<PkHistoryData> list = new ArrayList<PkHistoryData>(); // PK历史记录列表

	public static MyPkInfoData parse(JsonObject dataObj) {

		MyPkInfoData data = new MyPkInfoData();
		data.user_id = dataObj.getString("user_id");
		data.nick = dataObj.getString("nick");
		// Field names differ from JSON keys here: avator fills head_portraits and, below,
		// winstreak_max fills win_max.
		data.head_portraits = dataObj.getString("avator");
		data.win_num = dataObj.getString("win_num");
		data.win_max = dataObj.getString("winstreak_max");
		data.win_rate = dataObj.getString("win_rate");
		data.fail_num = dataObj.getString("fail_num");
		data.total = dataObj.getString("total");
		JsonArray array = dataObj.getJsonArray("list");
		// The null check in the loop condition leaves the pre-created list empty when list is
		// missing.
		for (int i = 0; array != null && i < array.size(); i++) {
			PkHistoryData info = PkHistoryData.parse((JsonObject) array.get(i));
			data.list.add(info);
		}

		data.shareInfo = ShareData.parser(dataObj.getJsonObject("shareInfo"));

		// have_num is read last, after share info; each read is independent of the others.
		data.have_num = dataObj.getString("have_num");
		return data;
	}

}
