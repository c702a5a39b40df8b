/*
 * Parses a PK list page into total and message strings, the current user's own PkData when
 * present, and the list of PkData entries.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class PKListData {
	public PkData myPKData;
	public String total;
	public String message;
	public ArrayList<PkData> list = new ArrayList<>();

	public static PKListData parser(JsonObject jo){
		if(jo==null)
			return null;
		PKListData da = new PKListData();
		da.total = jo.getString("total");
		da.message = jo.getString("message");
		JsonObject myJo = jo.getJsonObject("myPKData");
		// myPKData stays null when the JSON object is absent.
		if(myJo!=null)
			da.myPKData = PkData.parse(myJo);
		JsonArray ja = jo.getJsonArray("list");
		if(ja!=null && ja.size()>0){
			for(int i=0;i<ja.size();i++){
				da.list.add(PkData.parse((JsonObject) ja.get(i)));
			}
		}
		return da;
	}

	/**
	 * Builds a filled instance without JSON: a fixed total, one PkData with a fixed head, nick and
	 * win count, and a new list.
	 */
	public static PKListData getData(){
		PKListData da = new PKListData();
		da.total = "5";
		da.myPKData = new PkData();
		da.myPKData.avator_head = "https://ss3.bdstatic.com/70cFv8Sh_Q1YnxGkpoWK1HF6hhy/it/u=2343368058,4058173441&fm=27&gp=0.jpg";
		da.myPKData.nick = "花满楼";
		da.myPKData.win_num = "56";
		da.list = new ArrayList<>();
        // All ten list entries are the same PkData reference, so changing one changes every entry
        // and myPKData too.
        da.list.add(da.myPKData);
        da.list.add(da.myPKData);
        da.list.add(da.myPKData);
		da.list.add(da.myPKData);
		da.list.add(da.myPKData);
		da.list.add(da.myPKData);
		da.list.add(da.myPKData);
		da.list.add(da.myPKData);
		da.list.add(da.myPKData);
		da.list.add(da.myPKData);
        return da;
    }
}
