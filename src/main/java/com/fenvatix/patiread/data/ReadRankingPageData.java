/*
 * Models one page of a reading leaderboard: the viewer's own rank, score, the total number of
 * ranked users, the points needed for the next level, and a list of ranked user entries. parser
 * builds the page from a JSON object, filling the list first in array order and then the scalar
 * fields. getData builds a fixed six-entry page entirely in memory, with no JSON involved. Both
 * return a new instance on each call, and rankingList starts as an empty ArrayList, so callers can
 * iterate it even when nothing was added.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class ReadRankingPageData {
    /**
     * The ranking, total, score and next-level values are kept as the strings delivered, with no
     * numeric parsing, so a non-numeric value passes through unchanged.
     */
    public String ranking;
    /**
     * Starts empty and is never null after construction; parser only appends to it, while getData
     * replaces it with a new list.
     */
    public ArrayList<UserTotalRankingData> rankingList = new ArrayList<>();
    public String rankingTotal;
    public String score;
    public UserOutlineInfoData userinfo;
    public String valueToNextLevel;

    /**
     * Returns null rather than an empty page for null input, so callers must check. Each array
     * element is cast to JsonObject, so an element of another JSON type throws ClassCastException.
     */
    public static ReadRankingPageData parser(JsonObject json) {
        if(json == null){
            return null;
        }
        ReadRankingPageData data = new ReadRankingPageData();
        JsonArray rankingList_json = json.getJsonArray("rankingList");
        // The checks only skip the loop: with an absent or empty array, rankingList stays the
        // empty list from the field initializer rather than becoming null.
        if(rankingList_json != null && rankingList_json.size() > 0){
            for(int i=0;i<rankingList_json.size();i++){
                // Entries keep the array's order, so the list shows the server's ordering;
                // whatever UserTotalRankingData.parser returns is added as is.
                data.rankingList.add(UserTotalRankingData.parser((JsonObject)rankingList_json.get(i)));
            }
        }
        data.rankingTotal = json.getString("rankingTotal");
        data.ranking = json.getString("ranking");
        data.score = json.getString("score");
        data.valueToNextLevel = json.getString("valueToNextLevel");
        // The key here is lower-case "userinfo", whereas ReaderInfoBean.parse reads "userInfo".
        data.userinfo = UserOutlineInfoData.parse(json.getJsonObject("userinfo"));
        return data;
    }

    // Sample ranking page filled with fixed entries
    public static ReadRankingPageData getData(){
        // Every value below is a string literal. Each of the six entries gets a nickname, a level,
        // an avatar URL, four per-activity counts and a score.
        ReadRankingPageData readRankingPageData = new ReadRankingPageData();
        // Replaces the list the field initializer already created with another empty list, so the
        // result is the same.
        readRankingPageData.rankingList = new ArrayList<>();
        UserTotalRankingData userTotalRankingData1 = new UserTotalRankingData();
        // The nested userinfo must be created before its fields are assigned; without it the next
        // line would throw NullPointerException.
        userTotalRankingData1.userinfo = new UserOutlineInfoData();
        userTotalRankingData1.userinfo.nick = "茱莉亚京香";
        userTotalRankingData1.userinfo.level = "1";
        // Only the first three entries get a tag; entries four to six leave tag at whatever
        // UserOutlineInfoData starts with.
        userTotalRankingData1.userinfo.tag = "1";
        userTotalRankingData1.listen = "72";
        userTotalRankingData1.read = "56";
        userTotalRankingData1.recite = "85";
        userTotalRankingData1.correct = "70";
        userTotalRankingData1.score = "10";
        userTotalRankingData1.userinfo.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930431850&di=20c10435081b9fe99be76724fba0e8a9&imgtype=0&src=http%3A%2F%2Fpic.pimg.tw%2Fsampleuser%2F1377449211-831420475_l.jpg";


        UserTotalRankingData userTotalRankingData2 = new UserTotalRankingData();
        userTotalRankingData2.userinfo = new UserOutlineInfoData();
        userTotalRankingData2.userinfo.nick = "小泽玛利亚";
        userTotalRankingData2.userinfo.level = "2";
        userTotalRankingData2.userinfo.tag = "2";
        userTotalRankingData2.userinfo.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930464442&di=ea57443ccf7273abe481995e5f21b318&imgtype=jpg&src=http%3A%2F%2Fimg3.imgtn.bdimg.com%2Fit%2Fu%3D750188073%2C418726400%26fm%3D214%26gp%3D0.jpg";
        userTotalRankingData2.listen = "182";
        userTotalRankingData2.read = "507";
        userTotalRankingData2.recite = "156";
        userTotalRankingData2.correct = "1200";
        userTotalRankingData2.score = "600";
        UserTotalRankingData userTotalRankingData3 = new UserTotalRankingData();
        userTotalRankingData3.userinfo = new UserOutlineInfoData();
        userTotalRankingData3.userinfo.nick = "松岛枫";
        userTotalRankingData3.userinfo.level = "3";
        userTotalRankingData3.userinfo.tag = "3";
        userTotalRankingData3.userinfo.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930507154&di=f0946d5aeabc1b061c234bcdf31f5826&imgtype=0&src=http%3A%2F%2Fwww.hinews.cn%2Fpic%2F0%2F10%2F35%2F58%2F10355800_060727.jpg";
        userTotalRankingData3.listen = "152";
        userTotalRankingData3.read = "501";
        userTotalRankingData3.recite = "145";
        userTotalRankingData3.correct = "1100";
        userTotalRankingData3.score = "1230";
        UserTotalRankingData userTotalRankingData4 = new UserTotalRankingData();
        userTotalRankingData4.userinfo = new UserOutlineInfoData();
        userTotalRankingData4.userinfo.nick = "武藤兰";
        userTotalRankingData4.userinfo.level = "4";
        userTotalRankingData4.userinfo.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930553721&di=fb766b6ab62665f3c8f4921405d0c430&imgtype=0&src=http%3A%2F%2Fwww.hinews.cn%2Fpic%2F0%2F10%2F35%2F57%2F10355799_807106.jpg";
        userTotalRankingData4.listen = "12";
        userTotalRankingData4.read = "502";
        userTotalRankingData4.recite = "135";
        userTotalRankingData4.correct = "2100";
        userTotalRankingData4.score = "1600";
        UserTotalRankingData userTotalRankingData5 = new UserTotalRankingData();
        userTotalRankingData5.userinfo = new UserOutlineInfoData();
        userTotalRankingData5.userinfo.nick = "立花里子";
        userTotalRankingData5.userinfo.level = "5";
        userTotalRankingData5.userinfo.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930611195&di=205b754b5b6e18e1668fe3d901ce6776&imgtype=0&src=http%3A%2F%2Fimg.mp.itc.cn%2Fupload%2F20170501%2F2422f7cfbe1846bf8bf0cccb456fe8ee_th.jpeg";
        userTotalRankingData5.listen = "102";
        userTotalRankingData5.read = "500";
        userTotalRankingData5.recite = "150";
        userTotalRankingData5.correct = "500";
        userTotalRankingData5.score = "1100";
        UserTotalRankingData userTotalRankingData6 = new UserTotalRankingData();
        userTotalRankingData6.userinfo = new UserOutlineInfoData();
        userTotalRankingData6.userinfo.nick = "冲田杏梨";
        userTotalRankingData6.userinfo.level = "6";
        userTotalRankingData6.userinfo.avator_head = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1532930714367&di=1cd44c789bde766b66f914e0a4676927&imgtype=0&src=http%3A%2F%2Fimg4.cache.netease.com%2Fphoto%2F0026%2F2013-12-06%2F9FEBTDKH4CJ80026.jpg";
        userTotalRankingData6.listen = "22";
        userTotalRankingData6.read = "55";
        userTotalRankingData6.recite = "13";
        userTotalRankingData6.correct = "80";
        userTotalRankingData6.score = "1000";


        // Entries are added in creation order with no sorting, so their scores run 10, 600, 1230,
        // 1600, 1100, 1000 and are not ordered.
        readRankingPageData.rankingList.add(userTotalRankingData1);
        readRankingPageData.rankingList.add(userTotalRankingData2);
        readRankingPageData.rankingList.add(userTotalRankingData3);
        readRankingPageData.rankingList.add(userTotalRankingData4);
        readRankingPageData.rankingList.add(userTotalRankingData5);
        readRankingPageData.rankingList.add(userTotalRankingData6);

        // Index 5 is the sixth entry added. The page's own userinfo is therefore the same object
        // as that entry's userinfo, and a change through one reference shows through the other.
        readRankingPageData.userinfo = readRankingPageData.rankingList.get(5).userinfo;
        readRankingPageData.ranking = "112";
        // rankingTotal matches the six entries added above.
        readRankingPageData.rankingTotal = "6";
        readRankingPageData.score = "1570";
        readRankingPageData.valueToNextLevel = "168";

        return readRankingPageData;
    }
}
