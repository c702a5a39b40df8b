/*
 * Parses an ad block: top-level id, type and broadcast strings plus an ordered list of items, each
 * with content, action, title and share info. parserAD builds the list and returns null when the
 * block has no items, so a non-null result always holds at least one item. Equality compares the
 * item lists in order, and two items are equal when their content, action and title match;
 * shareInfo is ignored.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class adObjectList {

	public final String TAG = "com.fenvatix.baseData.adObject.adObject";
	
	public String id;
    public String type;
    public String broadcast;
    public ArrayList<AdDataItem> contentList;
	
    public static class AdDataItem{
    	public String content;
    	public String action;
		public ShareData shareInfo;
    	public String title;
    	
    	
    	public AdDataItem(){

    	}
    	
    	/**
    	 * Null input gives null. parserAD does not call this method; it repeats the same four
    	 * field reads inline.
    	 */
    	public static AdDataItem parser(JsonObject jsonObject){
    		if (jsonObject == null){
    			return null;
    		}
    		AdDataItem adData = new AdDataItem();
    		adData.content = jsonObject.getString("content");
    		adData.action = jsonObject.getString("action");
    		adData.title = jsonObject.getString("title");
			adData.shareInfo = ShareData.parser(jsonObject.getJsonObject("shareInfo"));
    		return adData;
    		
    	}
		/**
		 * 判断对象是否相等
		 */
		@Override
		public boolean equals(Object o) {
			// The parent is Object, so super.equals is an identity check: the same instance is
			// equal right away.
			if (super.equals(o)){
				return true;
			}
			if (! (o instanceof AdDataItem)){
				return false;
			}
			AdDataItem dataO = (AdDataItem)o;
			// TextUtils.equals treats two nulls as equal, so items that both lack a field still
			// match on it.
			if (!TextUtils.equals(dataO.content, content)){
				return false;
			}
			if (!TextUtils.equals(dataO.action,action)){
				return false;
			}
			if (!TextUtils.equals(dataO.title,title)){
				return false;
			}
			return true;
		}
    	
    	
    }
    
	/**
	 * contentList starts empty rather than null, so parserAD can add items without a check.
	 */
	public adObjectList(){
		contentList = new ArrayList<AdDataItem>() ;
	}

	
	
	/**
	 * Returns null for a null input and also when contentList is absent or empty, even after id,
	 * type and broadcast were read.
	 */
	public static adObjectList parserAD(JsonObject jsonObject){
		if (jsonObject == null){
			return null;
		}
		adObjectList adData = new adObjectList();
		adData.id = jsonObject.getString("id");
		adData.type = jsonObject.getString("type");
		adData.broadcast = jsonObject.getString("broadcast");
		
		JsonArray jsonList = jsonObject.getJsonArray("contentList");
		if (jsonList == null || jsonList.size() < 1){
			return null;
		}
		// Each array element is cast to JsonObject, so an element of any other type throws
		// ClassCastException. Items keep the array order: for example, three elements give
		// contentList indices 0 to 2.
		for(int i=0;i<jsonList.size();i++){
			AdDataItem item = new AdDataItem();
			JsonObject jsonItem = (JsonObject) jsonList.get(i);
			item.content = jsonItem.getString("content");
			item.action = jsonItem.getString("action");
			item.title = jsonItem.getString("title");
			item.shareInfo = ShareData.parser(jsonItem.getJsonObject("shareInfo"));
			adData.contentList.add(item);
		}
		if (adData.contentList == null||adData.contentList.size() < 1){
			return null;
		}
		return adData;
	}
	
	/**
	 * 判断对象是否相等
	 */
	@Override
	public boolean equals(Object o) {
		if (super.equals(o)){
			return true;
		}
		if (! (o instanceof adObjectList)){
			return false;
		}
		adObjectList dataO = (adObjectList)o;
		// When both objects share the same list reference they are equal without any element
		// check. Note that id, type and broadcast are never compared.
		if (contentList == dataO.contentList){
			return true;
		}
		// Lists of different length differ. Lists of equal length are compared position by
		// position, so the same items in another order are not equal.
		if (contentList.size() != dataO.contentList.size()){
			return false;
		}
		for(int i=0;i<contentList.size();i++){
			if (!contentList.get(i).equals(dataO.contentList.get(i))){
				return false;
			}
		}
		return true;
	}
    
    
}
