/*
 * Parses one check-in option from JSON into its description and two sign-state flags, kept as
 * strings rather than booleans.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 签到选项的 Data
 *
 */
public class SignOptionData {
    //@json描述
    public String description;
    //@json是否已签到
    public String hasSigned;
    //@json是否签到花一样
    public String same_signed;

    /**
     * A null object returns null instead of an empty option.
     */
    public static SignOptionData parser(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SignOptionData data = new SignOptionData();
        data.description = jsonObject.getString("description");
        data.hasSigned = jsonObject.getString("hasSigned");
        data.same_signed = jsonObject.getString("same_signed");
        return data;
    }

}
