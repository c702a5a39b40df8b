/*
 * Parses the published works page: the count, the empty-state text and each readList element
 * through ReadBriefInfoData.parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发表
 */
public class MyReadiProductionListData {

	public String total; // 发表数量

	public String noResultsDesc;//没数据时候显示的内容

	/**
	 * Created with the object, so readList is empty rather than null when the array is missing or
	 * empty; total is not checked against its size.
	 */
	public List<ReadBriefInfoData> readList = new ArrayList<ReadBriefInfoData>();

	public static MyReadiProductionListData parser(JsonObject dataObj) {
		if (dataObj == null)
			return null;
		MyReadiProductionListData data = new MyReadiProductionListData();
		data.total = dataObj.getString("total");
		data.noResultsDesc = dataObj.getString("noResultsDesc");
		JsonArray array = dataObj.getJsonArray("readList");
		if (array != null && array.size() > 0) {
			for (int i = 0; i < array.size(); i++) {
				data.readList.add(ReadBriefInfoData.parser((JsonObject) array.get(i)));
			}
		}
		return data;
	}
}
