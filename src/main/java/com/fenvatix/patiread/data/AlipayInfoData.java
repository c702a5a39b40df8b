/*
 * Holds a trade id and its Alipay payment info, copied from a JSON object by the static parser;
 * the class is Serializable.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class AlipayInfoData implements Serializable {
    private static final long serialVersionUID = 2435357011962906389L;
    /**
     * 交易单号
     */
    public String tradeId;
    /**
     * 支付宝交易信息
     */
    public String payInfo;

    /**
     * Returns null for a null input; otherwise copies the tradeId and payInfo keys into a new
     * instance without checking their values.
     */
    public static AlipayInfoData parser(JsonObject mJsonObject) {
        if (mJsonObject == null) {
            return null;
        }
        AlipayInfoData mAlipayInfoData = new AlipayInfoData();
        mAlipayInfoData.tradeId = mJsonObject.getString("tradeId");
        mAlipayInfoData.payInfo = mJsonObject.getString("payInfo");
        return mAlipayInfoData;
    }

    @Override
    public String toString() {
        return "AlipayInfoData [tradeId = " + this.tradeId + ", payInfo = " + this.payInfo + "]";
    }
}
