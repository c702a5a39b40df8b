/*
 * Page listing delivery addresses. parser reads the address total and turns each element of the
 * address array into an ExpressAddressData.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class ReceivingSpacePageData {
    public static final String TAG = "com.fenvatix.baseData.pay.ReceivingSpacePageData";
    public String addressTotal;
    /**
     * Unlike the list fields in the other classes here, this one stays null, not empty, when the
     * JSON array is absent or empty, so callers must check for null.
     */
    public ArrayList<ExpressAddressData> addressList;

    public static ReceivingSpacePageData parser(JsonObject json){
        if(json == null){
            return null;
        }
        ReceivingSpacePageData receivingSpacePageData = new ReceivingSpacePageData();
        // Read separately from the list and never checked against the list's size.
        receivingSpacePageData.addressTotal = json.getString("addressTotal");
        JsonArray addressList_jb = json.getJsonArray("addressList");
        if(addressList_jb != null && addressList_jb.size() > 0){
            receivingSpacePageData.addressList = new ArrayList<ExpressAddressData>();
            for(int i = 0;i<addressList_jb.size();i++){
                receivingSpacePageData.addressList.add(ExpressAddressData.parser((JsonObject)addressList_jb.get(i)));
            }
        }
        return receivingSpacePageData;
    }
}
