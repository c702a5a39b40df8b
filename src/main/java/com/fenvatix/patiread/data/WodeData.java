/*
 * Bundles a user profile, a follow-flag string and share info from one JSON object, handing the
 * two nested objects to their own parsers.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class WodeData {

    public UserBaseData 	userInfo;
    public String isFollow;
    public ShareData shareInfo;

    /**
     * There is no null check here, so a null jsonObject throws NullPointerException.
     */
    public static WodeData parse(JsonObject jsonObject){
        WodeData wodeData = new WodeData();
        wodeData.userInfo = UserBaseData.parser(jsonObject.getJsonObject("userInfo"));
        wodeData.isFollow =  jsonObject.getString("isFollow");
        wodeData.shareInfo = ShareData.parser(jsonObject.getJsonObject("shareInfo"));
        return wodeData;
    }


}
