/*
 * Carries payment parameters read from a JSON response. It is Serializable with a fixed
 * serialVersionUID, so instances keep deserializing across builds as long as the field layout
 * stays compatible.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class WeixinpayInfoData implements Serializable {

    private static final long serialVersionUID = 3549394698603822808L;
    public String tradeId;

    public String payInfo;
    public String appid;
    public String noncestr;

    public String packageValue;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String sign;


    /**
     * Returns null for null input. Only tradeId and payInfo are filled from JSON; appid, noncestr,
     * packageValue, partnerid, prepayid, timestamp and sign remain null unless other code assigns
     * them.
     */
    public static WeixinpayInfoData parser(JsonObject jsonObject){
        if (jsonObject == null) {
            return null;
        }

        WeixinpayInfoData mmPayParameterData = new WeixinpayInfoData();
        mmPayParameterData.tradeId = jsonObject.getString("tradeId");
        mmPayParameterData.payInfo = jsonObject.getString("payInfo");
        return mmPayParameterData;
    }


    /**
     * Prints each field on its own line under the label MmPayParameterData; sign is not part of
     * the output.
     */
    @Override
    public String toString() {
        return "MmPayParameterData [" +
                "tradeId = " + tradeId + "\n" +
                " payInfo = " + payInfo + "\n" +
                " appid=" + appid + "\n" +
                " noncestr=" + noncestr + "\n" +
                " packageValue=" + packageValue + "\n" +
                " partnerid=" + partnerid + "\n" +
                " prepayid=" + prepayid + "\n" +
                " timestamp=" + timestamp + "]";
    }
}
