/*
 * Parses the home-page response. Nested user and class info go to UserInfoBean and ClassInfoData,
 * and counters and flags are kept as strings. Plans are stored twice: as an ordered list and as a
 * map keyed by plan type. The top-level VIP flag fills the user's own flag when that flag is
 * empty.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *首页接口返回数据包
 *
 */

public class NewUserParentInfoBean {
	public UserInfoBean userInfo;
	public String listenNum;
	public String readNum;
	public String reciteNum;
	public String subscriptionsNotice;
	public String messageNotice;
	public String remainingTime;
	public String isVip;
	public String valueToNextLevel;
	public ClassInfoData classInfo;//班级信息
	public ArrayList<PlanData> plans = new ArrayList<>();
	/**
	 * Plans that share a type all stay in plans, but planMap keeps only the last one parsed.
	 */
	public Map<String,PlanData> planMap = new HashMap<>();
	
	public static NewUserParentInfoBean parser(JsonObject jo){
		if(jo==null)
			return null;
		NewUserParentInfoBean da = new NewUserParentInfoBean();
		da.userInfo = UserInfoBean.parser(jo.getJsonObject("userInfo"));
		da.listenNum = jo.getString("listenNum");
		da.readNum = jo.getString("readNum");
		da.reciteNum = jo.getString("reciteNum");
		
		da.subscriptionsNotice = jo.getString("subscriptionsNotice");//订阅更新通知数
		da.messageNotice = jo.getString("messageNotice");//未读消息数
		da.remainingTime = jo.getString("remainingTime");//vip剩余时长
		da.isVip = jo.getString("isVip");
		da.valueToNextLevel = jo.getString("valueToNextLevel");
		da.classInfo = ClassInfoData.parse(jo.getJsonObject("classInfo"));//班级信息
		JsonArray ja = jo.getJsonArray("plans");
		if(ja!=null && ja.size()>0){
			for(int i = 0;i<ja.size();i++){
				PlanData p = PlanData.parser((JsonObject) ja.get(i));
				da.plans.add(p);
				da.planMap.put(p.type, p);
			}
		}
		// Runs after all fields are read, so da.isVip is already set; a non-empty user flag is
		// kept as it is.
		if(da.userInfo != null && TextUtils.isEmpty(da.userInfo.isVip)){
			da.userInfo.isVip = da.isVip;
		}
		return da;
	}
}
