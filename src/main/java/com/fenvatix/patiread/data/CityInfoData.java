/*
 * Holds one administrative region entry, with its code, name, parent code and type, read from JSON
 * keys of the same names.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class CityInfoData {

	
	public String code;
	public String name;
	public String parent_code;
	public String type;
	
	

//	"code": "410400",
//            "name": "平顶山市",
//            "parent_code": "410000",
//            "type": "2"
			
	
	public static CityInfoData parse(JsonObject mJsonObject)
	{
		// There is no null check, so a null object throws NullPointerException.
		CityInfoData mCityInfoData=new CityInfoData();
		
		mCityInfoData.code=mJsonObject.getString("code");
		mCityInfoData.name=mJsonObject.getString("name");
		mCityInfoData.parent_code=mJsonObject.getString("parent_code");
		mCityInfoData.type=mJsonObject.getString("type");
		


		return mCityInfoData;
	}

}
