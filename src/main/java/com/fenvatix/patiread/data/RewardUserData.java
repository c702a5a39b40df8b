/*
 * Builds one reward record from JSON, keeping the amount and reading id as raw strings and the
 * giver's profile from UserOutlineInfoData.parse.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 打赏用户的data
 *
 */
public class RewardUserData {
    //@json打赏人金额数量
    public String amount;
    //@json朗读id
    public String readId;
    //@json打赏来自用户info
    public UserOutlineInfoData userInfo;

    /**
     * Returns null for a null object; otherwise it copies the three keys, and their order does not
     * matter.
     */
    public static RewardUserData parser(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        RewardUserData data = new RewardUserData();
        data.readId = jsonObject.getString("readId");
        data.userInfo = UserOutlineInfoData.parse(jsonObject.getJsonObject("userInfo"));
        data.amount = jsonObject.getString("amount");
        return data;
    }
}
