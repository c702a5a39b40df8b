/*
 * Describes one avatar frame offered to the user, with price, currency and ownership status
 * strings parsed from JSON; isSelected is local UI state that parse never sets.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class AvatorFrameData {
    public boolean isSelected = false;
    /**
     * id
     */
    public String id;
    /**
     * 相框名称
     */
    public String name;
    /**
     * 相框图片
     */
    public String image_url;
    /**
     * 相框需要花费的米粒或者米币数量，注意：当price=0时表示相框免费
     */
    public String price;
    /**
     * 米粒或者米币（0=米币(虚拟)， 1=米粒(充值)）
     */
    public String currency;
    /**
     * 0表示未购
     * 1表示已购
     * 2表示使用
     */
    public String status;

    public static AvatorFrameData parse(JsonObject object) {
        // Unlike most parsers in this package, this one has no null check, so a null object throws
        // NullPointerException at the first getString call.
        AvatorFrameData mAvatorFrameData = new AvatorFrameData();
        mAvatorFrameData.id = object.getString("id");
        mAvatorFrameData.name = object.getString("name");
        mAvatorFrameData.image_url = object.getString("image_url");
        mAvatorFrameData.price = object.getString("price");
        mAvatorFrameData.currency = object.getString("currency");
        mAvatorFrameData.status = object.getString("status");

        return mAvatorFrameData;

    }
}
