/*
 * Collects everything for a work's detail page: the viewer's info, the work itself, share data,
 * the comment total and three lists of likes, rewards and recent comments. parser delegates each
 * part to its own class. testData builds a fixed comment list without any JSON.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class ReadDetailData {
    public static final String TAG = "com.fenvatix.patiread.data.ReadDetailData";
    public UserBaseData myUserInfo;
    public ReadInfoData2 readInfo;
    public ShareData shareData;
    public String commentTotal;// 评论数量
    public ArrayList<UserGiveData> giveList;// 点赞
    public ArrayList<UserRewardData> rewardList;// 打赏
    public ArrayList<CommentData> commentList;// 最新评论

    public static ReadDetailData parser(JsonObject json) {
        if(json == null){
            return null;
        }
            ReadDetailData data = new ReadDetailData();
        data.myUserInfo = UserBaseData.parser(json.getJsonObject("myUserInfo"));
        data.readInfo = ReadInfoData2.parser(json.getJsonObject("readInfo"));
        data.commentTotal = json.getString("commentTotal");
        // The share data is read from the key "shareInfo", not "shareData".
        data.shareData = ShareData.parser(json.getJsonObject("shareInfo"));

        JsonArray array = json.getJsonArray("giveList");
        // Each of the three lists is created only when its array has items, so a missing or empty
        // array leaves the field null.
        if (array != null && array.size() > 0) {
            data.giveList = new ArrayList<UserGiveData>();
            for (int i = 0; i < array.size(); i++) {
                data.giveList.add(UserGiveData.parser((JsonObject) array.get(i)));
            }
        }

        // The same local array variable is reused for each list in turn.
        array = json.getJsonArray("rewardList");
        if (array != null && array.size() > 0) {
            data.rewardList = new ArrayList<UserRewardData>();
            for (int i = 0; i < array.size(); i++) {
                data.rewardList.add(UserRewardData.parser((JsonObject) array.get(i)));
            }
        }

        array = json.getJsonArray("commentList");
        if (array != null && array.size() > 0) {
            data.commentList = new ArrayList<CommentData>();
            for (int i = 0; i < array.size(); i++) {
                data.commentList.add(CommentData.parser((JsonObject) array.get(i)));
            }
        }

    	return data;
    }

    /**
     * 测试评论数据
     */
    public static ArrayList<CommentData> testData(){
        ArrayList<CommentData> commentList = new ArrayList<CommentData>();
        for(int i = 0; i < 20; i++){
            CommentData commentData = new CommentData();
            commentData.content = "    把酒祝东风，且共从容。垂杨紫陌洛城东，总是当年携手处，游遍芳丛。\n" +
                    "    聚散苦匆匆，此恨无穷。今年花胜去年红，可惜明年花更好，知与谁同！";
            commentData.create_time = "2016/12/16";
            commentData.id = "" + i;

            // Even indices 0, 2, …, 18 become replies, which gives ten reply comments and ten
            // plain ones.
            if(i%2 == 0){
                commentData.is_reply = "1";
                commentData.reply_nick = "李白";
            }

            commentData.userInfo = new UserBaseData();
            commentData.userInfo.head_portrait = "";
            commentData.userInfo.level = "金翅大鹏";
            commentData.userInfo.nick = "浪淘沙哦.欧阳修";
            commentList.add(commentData);
        }

        return commentList;
    }

}
