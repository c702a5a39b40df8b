/*
 * Reads the class-join and teacher status codes as strings, plus nested share info, from a JSON
 * object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class MyClassStatusData {
	
	public String isJoinClass;   //是否加入班级(0:未加入，1：申请中,2:已加入,3:审批被拒绝)
	
	public String teacherStatus; //老师状态(0:未认证，1:认证被拒绝，2:审批中，3:已认证)
	
	public ShareData shareInfo;

	public static MyClassStatusData parse(JsonObject dataObj) {
		MyClassStatusData data = new MyClassStatusData();
		data.isJoinClass = dataObj.getString("isJoinClass");
		data.teacherStatus = dataObj.getString("teacherStatus");
		data.shareInfo = ShareData.parser(dataObj.getJsonObject("shareInfo"));
		return data;
	}

	/**
	 * Returns a fixed instance with both status codes set to 1 and a newly constructed ShareData,
	 * without reading any JSON.
	 */
	public static MyClassStatusData getTestData() {
		 MyClassStatusData data = new MyClassStatusData();
		 data.isJoinClass = "1";
		 data.teacherStatus = "1";
		 data.shareInfo = new ShareData();
		 return data;
	}
	

}
