/*
 * Holds a key, value and cover string read from one JSON object; parser returns null for null
 * input, else a fresh instance with all three fields set.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class MultiObjectData {

    public String key;
    public String value;
    public String cover;

    public static MultiObjectData parser(JsonObject dataObj) {
        if (dataObj == null)
            return null;
        MultiObjectData model = new MultiObjectData();
        model.key = dataObj.getString("key");
        model.value = dataObj.getString("value");
        model.cover = dataObj.getString("cover");
        return model;
    }
}
