/*
 * Holds a book detail page: announcer, book metadata, purchase and exchange flags, share info and
 * an ordered chapter list, kept as strings or nested holders. parser reads each key from one JSON
 * object and passes nested objects to the AnnouncerData, ShareData and ReadingChapterOutlineData
 * parsers. Its fields and keys are the same as ChaptersData's.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍-----详情页面
 */
public class BookDetailData {

    public AnnouncerData announcer;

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
     * Created empty and only appended to by parser, so it is non-null even when the JSON has no
     * chapters.
     */
    public List<ReadingChapterOutlineData> chapters = new ArrayList<ReadingChapterOutlineData>();


    /**
     * 解析书籍-----详情页面
     */
    public static BookDetailData parser(JsonObject mJsonObject) {

        if (mJsonObject == null) {
            return null;
        }

        BookDetailData mMyBookDetailData = new BookDetailData();

        // AnnouncerData.parser returns null for a null object, so whether announcer ends up null
        // depends on what getJsonObject yields for a missing key.
        mMyBookDetailData.announcer = AnnouncerData.parser(mJsonObject.getJsonObject("announcer"));
        mMyBookDetailData.id = mJsonObject.getString("id");
        mMyBookDetailData.name = mJsonObject.getString("name");
        mMyBookDetailData.cover = mJsonObject.getString("cover");
        mMyBookDetailData.tag = mJsonObject.getString("tag");
        mMyBookDetailData.author = mJsonObject.getString("author");
        mMyBookDetailData.updatetime = mJsonObject.getString("updatetime");
        mMyBookDetailData.introduce = mJsonObject.getString("introduce");
        mMyBookDetailData.purchaseNotice = mJsonObject.getString("purchaseNotice");
        mMyBookDetailData.tryout = mJsonObject.getString("tryout");
        mMyBookDetailData.hasSubscribed = mJsonObject.getString("hasSubscribed");
        mMyBookDetailData.readingStatus = mJsonObject.getString("readingStatus");
        mMyBookDetailData.shareInfo=ShareData.parser(mJsonObject.getJsonObject("shareInfo"));
        mMyBookDetailData.price = mJsonObject.getString("price");
        mMyBookDetailData.is_exchange = mJsonObject.getString("is_exchange");
        mMyBookDetailData.is_user_exchange = mJsonObject.getString("is_user_exchange");

        JsonArray mJsonArray = mJsonObject.getJsonArray("chapters");

        // Chapters are appended in array order. Each element is cast to JsonObject, so a
        // non-object entry throws ClassCastException.
        if (mJsonArray != null && mJsonArray.size() > 0) {

            for (int i = 0; i < mJsonArray.size(); i++) {

                mMyBookDetailData.chapters.add(ReadingChapterOutlineData.parser((JsonObject) mJsonArray.get(i)));
            }
        }


        return mMyBookDetailData;
    }

}
