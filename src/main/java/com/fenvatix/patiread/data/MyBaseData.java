/*
 * Builds base profile data from a JSON object: the nested userInfo object goes to UserData.parser,
 * gradeList elements go to KeyValueData.parser and cityList elements go to CityInfoData.parse,
 * each in array order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class MyBaseData
{
    public static final String TAG = MyBaseData.class.getCanonicalName();
    public UserData userInfo;
    public ArrayList<KeyValueData> gradeList; //年级列表
    public ArrayList<CityInfoData> cityList;  //定位城市列表
    /**
     * 将json数据解析为对应的bean
     *
     * @param dataObj
     * @return
     */
    public static MyBaseData parser(JsonObject dataObj)
    {
        if (dataObj == null)
            return null;
        MyBaseData data = new MyBaseData();
        data.userInfo = UserData.parser(dataObj.getJsonObject("userInfo"));
        JsonArray array = dataObj.getJsonArray("gradeList");
        // Both lists are created before the array check, so gradeList and cityList are empty
        // rather than null when an array is missing or empty.
        data.gradeList = new ArrayList<>();
        if (array != null && array.size() > 0)
        {
            for (int i = 0; i < array.size(); i++)
                data.gradeList.add(KeyValueData.parser((JsonObject) array.get(i)));
        }
        array  = dataObj.getJsonArray("cityList");
        data.cityList = new ArrayList<>();
        if(array!=null&&array.size()>0){
        	for(int j = 0;j<array.size();j++){
        		data.cityList.add(CityInfoData.parse((JsonObject)array.get(j)));
        	}
        }

        return data;
    }
}
