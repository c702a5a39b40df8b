/*
 * Maps an announcer detail JSON object, with name, introduce and avatar keys, onto a plain holder
 * through a static parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 播读人-----详情页面
 */
public class AnnoucerDetailData {

    public String name; // 主播姓名
    public String introduce; // 主播简介
    public String avatar;    // 主播头像


    /**
     * 解析播读人----详情页面数据
     */
    public static AnnoucerDetailData parser(JsonObject mJsonObject) {
        // A null source gives null rather than an empty holder, so callers must check the result.
        if (mJsonObject == null) {
            return null;
        }

        AnnoucerDetailData mAnnoucerDetailData = new AnnoucerDetailData();
        mAnnoucerDetailData.name = mJsonObject.getString("name");
        mAnnoucerDetailData.introduce = mJsonObject.getString("introduce");
        mAnnoucerDetailData.avatar = mJsonObject.getString("avatar");

        return mAnnoucerDetailData;
    }

}
