/*
 * Holds one purchase record: trade id, item name and cover, quantity, amount, currency, completion
 * time and status, all copied as strings from JSON by parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 {
 "trade_id":"2402501",
 //交易单号
 "item_name":"居里夫人的真相故事",
 //商品名称
 "item_avator":"...",
 //商品头像（书籍封皮）
 "trade_number":"1",
 //购买数量
 "trade_amount":"10.00",
 //单笔交易金额
 "currency":"2",
 //“米粒”或“米币”（0=虚拟，1=充值）
 "update_time":"2015-09-12 13:49:35",
 //订单完成时间
 "status":"1",
 //交易状态 0-交易失败; 1-交易成功;2-等待用户付款;3-等待系统确认支付结果;4-交易超时关闭。
 }*/
public class BoughtItemData {

    public String trade_id;
    public String item_name;
    public String item_avator;
    public String trade_number;
    public String trade_amount;
    public String currency;
    public String update_time;
    public String status;

    public static BoughtItemData parser(JsonObject mJsonObject) {
        if (mJsonObject == null) {
            return null;
        }
        // Returns null for a null input. No value is converted or checked, so an amount such as
        // "10.00" and the numeric status and currency codes stay strings for callers to interpret.
        BoughtItemData mBoughtItemData = new BoughtItemData();
        mBoughtItemData.trade_id = mJsonObject.getString("trade_id");
        mBoughtItemData.item_name = mJsonObject.getString("item_name");
        mBoughtItemData.item_avator = mJsonObject.getString("item_avator");
        mBoughtItemData.trade_number = mJsonObject.getString("trade_number");
        mBoughtItemData.trade_amount = mJsonObject.getString("trade_amount");
        mBoughtItemData.currency = mJsonObject.getString("currency");
        mBoughtItemData.update_time = mJsonObject.getString("update_time");
        mBoughtItemData.status = mJsonObject.getString("status");


        return mBoughtItemData;
    }
}
