/*
 * Parses a check-in page: a top-level signed flag plus the signTable array, with each element
 * turned into a SignOptionData.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

/**
 * 签到页面的 Data
 *
 */
public class SignTableData {
    /**
     * Created eagerly, so it is never null right after parsing; it stays empty when the signTable
     * array is missing or has zero elements.
     */
    public ArrayList<SignOptionData> signTable = new ArrayList<SignOptionData>();
    //@json是否签到
    public String hasSigned;

    public static SignTableData parser(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SignTableData data = new SignTableData();
        data.hasSigned = jsonObject.getString("hasSigned");
        JsonArray signTableList = jsonObject.getJsonArray("signTable");
        if (signTableList != null && signTableList.size() > 0){
            for (int i = 0; i < signTableList.size(); i++) {
                // Each element is cast to JsonObject, so an array holding a non-object value
                // throws ClassCastException here.
                data.signTable.add(SignOptionData.parser((JsonObject)signTableList.get(i)));
            }
        }
        return data;
    }

}
