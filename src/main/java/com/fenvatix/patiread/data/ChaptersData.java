/*
 * Holds the same book-level data as BookDetailData: announcer, metadata, purchase and exchange
 * flags, share info and a chapter list, parsed from one JSON object with the same keys. Nested
 * objects go to the AnnouncerData, ShareData and ReadingChapterOutlineData parsers, and chapters
 * keep their array order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ChaptersData {

    public AnnouncerData announcer;    /*主播相关*/

    public String id;                        //  书籍唯一表示
    public String name;                      //  书籍名称
    public String cover;                     // 书籍封面
    public String tag;
    public String author;                    // 作者
    public String updatetime;                 // 书籍更新时间


    public String introduce;                   // 简介
    public String purchaseNotice;
    public String tryout;

    public String hasSubscribed;             //  关注 0未关注  1是已关注
    public String readingStatus;
    public ShareData shareInfo;


    public String price;                     // 书籍价格
    public String is_exchange;               // 是否可兑换
    public String is_user_exchange;          // 用户是否已经兑换

    /**
     * Never null: it is created empty and only appended to, so a missing chapters array leaves an
     * empty list.
     */
    public List<ReadingChapterOutlineData> chapters = new ArrayList<ReadingChapterOutlineData>();


    public static ChaptersData parser(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ChaptersData mChaptersData = new ChaptersData();

        // AnnouncerData.parser maps a null object to null, so announcer may be null; how shareInfo
        // is handled depends on ShareData.parser.
        mChaptersData.announcer = AnnouncerData.parser(jsonObject.getJsonObject("announcer"));
        mChaptersData.id = jsonObject.getString("id");
        mChaptersData.name = jsonObject.getString("name");
        mChaptersData.cover = jsonObject.getString("cover");
        mChaptersData.tag = jsonObject.getString("tag");
        mChaptersData.author = jsonObject.getString("author");
        mChaptersData.updatetime = jsonObject.getString("updatetime");
        mChaptersData.introduce = jsonObject.getString("introduce");
        mChaptersData.purchaseNotice = jsonObject.getString("purchaseNotice");
        mChaptersData.tryout = jsonObject.getString("tryout");
        mChaptersData.hasSubscribed = jsonObject.getString("hasSubscribed");
        mChaptersData.readingStatus = jsonObject.getString("readingStatus");
        mChaptersData.shareInfo = ShareData.parser(jsonObject.getJsonObject("shareInfo"));
        mChaptersData.price = jsonObject.getString("price");
        mChaptersData.is_exchange = jsonObject.getString("is_exchange");
        mChaptersData.is_user_exchange = jsonObject.getString("is_user_exchange");

        JsonArray mJsonArray = jsonObject.getJsonArray("chapters");
        // Each array element is cast to JsonObject, so a non-object element throws
        // ClassCastException.
        if (mJsonArray != null && mJsonArray.size() > 0) {
            for (int i = 0; i < mJsonArray.size(); i++) {
                mChaptersData.chapters.add(ReadingChapterOutlineData.parser((JsonObject) mJsonArray.get(i)));
            }

        }
        return mChaptersData;
    }


}
