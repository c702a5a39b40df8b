/*
 * Gathers what an exchange needs: the trade item, the delivery address, the delivery amount and
 * the currency, each read from one JSON object.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

/**
 * Being Serializable, an instance serializes whole only if the types of its nested fields are
 * serializable too.
 */
public class ConversionData implements Serializable{


    public TradeItemInfoData itemInfo;
    public ExpressAddressData addressInfo;
    public String expressAmount;
    public String currency;
    
    public static ConversionData parser(JsonObject json){
        if(json == null){
            return null;
        }
        ConversionData data = new ConversionData();
        data.itemInfo = TradeItemInfoData.parser(json.getJsonObject("itemInfo"));
        data.addressInfo = ExpressAddressData.parser(json.getJsonObject("addressInfo"));
        data.expressAmount = json.getString("expressAmount");
        data.currency = json.getString("currency");
        return data;
    }
}
