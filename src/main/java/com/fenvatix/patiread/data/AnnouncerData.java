/*
 * Holds an announcer's user summary, intro text and notice, parsed from JSON; BookDetailData and
 * ChaptersData both nest it under their announcer key.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class AnnouncerData implements Serializable {

    public UserOutlineInfoData userinfo;// 用户简要信息
    public String introduce;            // 主播文书
    public String notice;               // 主播公告

    public static AnnouncerData parser(JsonObject mJsonObject) {
        if (mJsonObject == null) {
            return null;
        }
        AnnouncerData mAnnouncerData = new AnnouncerData();

        // The nested userinfo object goes to UserOutlineInfoData.parse, so null handling for it is
        // decided there.
        mAnnouncerData.userinfo = UserOutlineInfoData.parse(mJsonObject.getJsonObject("userinfo"));
        mAnnouncerData.introduce = mJsonObject.getString("introduce");
        mAnnouncerData.notice = mJsonObject.getString("notice");


        return mAnnouncerData;
    }
}
