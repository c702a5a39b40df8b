/*
 * Maps one purchasable membership item from a JSON object into plain string fields. Every value,
 * including the prices and the isRecommend and isLimit flags, stays the raw string that getString
 * returns.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class VipBuyItemData {

    public String  id;
    public String  name;
    public String  type;
    public String  currency;
    public String  originalPrice;
    public String  price;
    public String  isRecommend;
    public String  isLimit;


    /**
     * Returns null for a null input. Otherwise each field is read by its JSON key through
     * getString, with no conversion or validation.
     */
    public static VipBuyItemData parser(JsonObject jsonObject) {
        if (jsonObject == null)
            return null;
        VipBuyItemData vipItem = new VipBuyItemData();
        vipItem.id  = jsonObject.getString("id");
        vipItem.name = jsonObject.getString("name");
        vipItem.type = jsonObject.getString("type");
        vipItem.currency = jsonObject.getString("currency");
        vipItem.originalPrice = jsonObject.getString("originalPrice");
        vipItem.price = jsonObject.getString("price");
        vipItem.isRecommend = jsonObject.getString("isRecommend");
        vipItem.isLimit = jsonObject.getString("isLimit");
        return vipItem;
    }
}
