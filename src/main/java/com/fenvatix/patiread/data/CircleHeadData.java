/*
 * Holds a circle's header: an album parsed by adObjectList.parserAD, the owner's user summary and
 * a notice. After parsing, the content string of each album item is copied into albumStrs.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class CircleHeadData {
    //   圈子头部信息


    public adObjectList album;// 自己的相册服务器data
    public ArrayList<String> albumStrs=new ArrayList<String>();//  相册的信息 自己添加的数据
    public UserOutlineInfoData userinfo;//  用户简要信息
    public String notice;//   公告


    public static CircleHeadData parser(JsonObject mJsonObject) {
        if (mJsonObject == null) {
            return null;
        }

        CircleHeadData mCircleHeadData = new CircleHeadData();

        mCircleHeadData.album = adObjectList.parserAD(mJsonObject.getJsonObject("album"));

        mCircleHeadData.userinfo = UserOutlineInfoData.parse(mJsonObject.getJsonObject("userinfo"));
        mCircleHeadData.notice = mJsonObject.getString("notice");


        // albumStrs stays empty when the album or its contentList is null or empty; otherwise it
        // keeps the items' order.
        if (mCircleHeadData.album!=null&&mCircleHeadData.album.contentList != null && mCircleHeadData.album.contentList.size()>0) {
            for (adObjectList.AdDataItem mAdDataItem : mCircleHeadData.album.contentList) {
                mCircleHeadData.albumStrs.add(mAdDataItem.content);
            }
        }

        return mCircleHeadData;
    }
}
