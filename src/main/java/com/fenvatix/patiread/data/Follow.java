/*
 * Sends follow and unfollow requests. Each method makes a new MyHttpUtils, puts the user id in the
 * followUserId body field, POSTs it to the matching RequstManagerWrapper URL, and passes the reply
 * to the callback.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.lidroid.xutils.http.client.HttpRequest;

public class Follow {
	public static void addFollow(String userid, MyHttpUtils.OnNetCallBack back){
	   MyHttpUtils httpUtils = new MyHttpUtils();
	   httpUtils.addBodyParam("followUserId", userid);
	   httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.addFollowEvent(), back);
   }
   
   public static void deleteFollow(String userid, MyHttpUtils.OnNetCallBack back){
	   MyHttpUtils httpUtils = new MyHttpUtils();
	   httpUtils.addBodyParam("followUserId", userid);
	   httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.deleteFollowEvent(), back);
   }
}
