/*
 * Models a PK ranking screen: the current user's summary, their reading entry, a ranking list and
 * a total count. parser builds it from one JSON object and hands nested objects to the
 * UserOutlineInfoData, ReadOutlineInfo and RankingInfoData parsers. getData instead builds a fixed
 * in-memory sample with twelve ranking rows and a total taken from the list size.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class AsyncPKRankingData {
    public UserOutlineInfoData userInfo;
    public ReadOutlineInfo readInfo;
    /**
     * Created empty at construction, so parser only appends to it; getData replaces it with a new
     * list.
     */
    public ArrayList<RankingInfoData> rankingList = new ArrayList<RankingInfoData>();
    public String rankingTotal;

    public static AsyncPKRankingData parser(JsonObject mJsonObject) {
        if (mJsonObject == null) {
            return null;
        }


        AsyncPKRankingData mAsyncPKRankingData = new AsyncPKRankingData();

        mAsyncPKRankingData.userInfo = UserOutlineInfoData.parse(mJsonObject.getJsonObject("userInfo"));
        mAsyncPKRankingData.readInfo = ReadOutlineInfo.parser(mJsonObject.getJsonObject("readInfo"));
        JsonArray mJsonObjects = mJsonObject.getJsonArray("rankingList");
        // A missing or empty rankingList array leaves the list empty, not null. Each element is
        // cast to JsonObject, so a non-object element throws ClassCastException.
        if (mJsonObjects != null && mJsonObjects.size() > 0) {
            for (int i = 0; i < mJsonObjects.size(); i++) {
                mAsyncPKRankingData.rankingList.add(RankingInfoData.parser((JsonObject) mJsonObjects.get(i)));
            }
        }

        // A null or empty rankingTotal becomes "0", so the field is never null or empty after
        // parsing; when it is not empty, the key is looked up a second time.
        mAsyncPKRankingData.rankingTotal = TextUtils.isEmpty(mJsonObject.getString("rankingTotal")) ? "0" : mJsonObject.getString("rankingTotal");

        return mAsyncPKRankingData;
    }

    public static AsyncPKRankingData getData() {
        AsyncPKRankingData mAsyncPKRankingData = new AsyncPKRankingData();
        mAsyncPKRankingData.readInfo = new ReadOutlineInfo();
        mAsyncPKRankingData.readInfo.read_id = "1";
        mAsyncPKRankingData.readInfo.text_name = "吃水不忘挖井人";
        mAsyncPKRankingData.readInfo.score = "99";

        mAsyncPKRankingData.userInfo = new UserOutlineInfoData();
        mAsyncPKRankingData.userInfo.nick = "花满楼";
        mAsyncPKRankingData.userInfo.avator_head = "https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=154129066,4114124182&fm=200&gp=0.jpg";

        // The same RankingInfoData instance is added twelve times, so every row shares one object
        // and a change to one row shows in all of them.
        mAsyncPKRankingData.rankingList = new ArrayList<RankingInfoData>();
        RankingInfoData mRankingInfoData = new RankingInfoData();
        mRankingInfoData.read_info = new ReadOutlineInfo();
        mRankingInfoData.read_info.read_id = "2";
        mRankingInfoData.read_info.text_name = "人生何处不相逢";
        mRankingInfoData.read_info.score = "68";
        mRankingInfoData.user_info = new UserOutlineInfoData();

        mRankingInfoData.user_info = new UserOutlineInfoData();
        mRankingInfoData.user_info.nick = "西门吹雪";
        mRankingInfoData.user_info.avator_head = "https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=2524706664,1297936404&fm=27&gp=0.jpg";

        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        mAsyncPKRankingData.rankingList.add(mRankingInfoData);
        // The total comes from the list size, "12" here, rather than from any input.
        mAsyncPKRankingData.rankingTotal = mAsyncPKRankingData.rankingList.size() + "";
        return mAsyncPKRankingData;
    }
}
