/*
 * Collects the invite page data from one JSON object: the reward amount, invite text, codes and
 * counts as strings, the nested user and share objects through their own parsers, and the invite
 * record list.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的邀请
 */
public class MyInviteData {
	
	public String rewardAmount; //返现总金额
	
	public UserOutlineInfoData userInfo;
	
	public String bgPicture; //弹窗背景图片url
	
	public String inviteContent;  //邀请文案
	
	public String myInviteCode; //我的邀请码
	
	public String whoInviteMe; //谁邀请了我
	
	public String total; //邀请总好友数
	
	/**
	 * Created at construction, so it is empty rather than null when the list array is missing.
	 */
	public List<InviteRecordData> list = new ArrayList<InviteRecordData>(); //邀请记录列表
	
	public ShareData shareInfo;

	public static MyInviteData parse(JsonObject dataObj) {
		if(dataObj == null) return null;
		MyInviteData data = new MyInviteData();
		data.rewardAmount = dataObj.getString("rewardAmount");
		data.userInfo = UserOutlineInfoData.parse(dataObj.getJsonObject("userInfo"));
		data.bgPicture = dataObj.getString("bgPicture");
		data.inviteContent = dataObj.getString("inviteContent");
		data.myInviteCode = dataObj.getString("myInviteCode");
		data.whoInviteMe = dataObj.getString("whoInviteMe");
		data.total = dataObj.getString("total");
		JsonArray array = dataObj.getJsonArray("list");
		if(array!=null && array.size()>0){
			for(int i=0;i<array.size();i++)
				data.list.add(InviteRecordData.parse((JsonObject)array.get(i)));
		}
		// Share info is parsed last, from its own nested object, separately from the record list.
		data.shareInfo = ShareData.parser(dataObj.getJsonObject("shareInfo"));
		
		return data;
	}
	
	

}
