/*
 * Models the outcome of an asynchronous PK between a master and a challenger: each side's user
 * summary and score, plus result and reward strings. parser copies these from JSON. getData makes
 * a sample with random scores and derives the result from those scores.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.util.Random;

public class AsyncPKResultData {
    public UserOutlineInfoData masterInfo;
    public String masterScore;
    public UserOutlineInfoData challengerInfo;
    public String challengerScore;
    public String result;
    public String reward;

    public static AsyncPKResultData parser(JsonObject mJsonObject) {
        if (mJsonObject == null) {
            return null;
        }
        AsyncPKResultData mAsyncPKResultData = new AsyncPKResultData();

        mAsyncPKResultData.challengerInfo = UserOutlineInfoData.parse(mJsonObject.getJsonObject("challengerInfo"));
        mAsyncPKResultData.challengerScore = mJsonObject.getString("challengerScore");
        mAsyncPKResultData.masterInfo = UserOutlineInfoData.parse(mJsonObject.getJsonObject("masterInfo"));
        mAsyncPKResultData.masterScore = mJsonObject.getString("masterScore");
        mAsyncPKResultData.result = mJsonObject.getString("result");
        mAsyncPKResultData.reward = mJsonObject.getString("reward");


        return mAsyncPKResultData;
    }


    public static AsyncPKResultData getData() {
        AsyncPKResultData mAsyncPKResultData = new AsyncPKResultData();


        // nextInt(100) gives a score from 0 to 99, stored as a decimal string.
        mAsyncPKResultData.masterScore = "" + new Random().nextInt(100);
        mAsyncPKResultData.masterInfo = new UserOutlineInfoData();
        mAsyncPKResultData.masterInfo.nick = "西门吹雪";
        mAsyncPKResultData.masterInfo.avator_head = "https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=2524706664,1297936404&fm=27&gp=0.jpg";

        mAsyncPKResultData.challengerScore = "" + new Random().nextInt(100);
        mAsyncPKResultData.challengerInfo = new UserOutlineInfoData();
        mAsyncPKResultData.challengerInfo.nick = "花满楼";
        mAsyncPKResultData.challengerInfo.avator_head = "https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=154129066,4114124182&fm=200&gp=0.jpg";
        // nextInt(2) makes the reward either "0" or "1".
        mAsyncPKResultData.reward = "" + new Random().nextInt(2);
        // The result is "1" only when the challenger's score is strictly higher. For example,
        // challenger 57 against master 57 gives "0", and 58 against 57 gives "1". parseInt cannot
        // fail here, because both strings came from nextInt.
        mAsyncPKResultData.result = (Integer.parseInt(mAsyncPKResultData.challengerScore) > Integer.parseInt(mAsyncPKResultData.masterScore)) ? "1" : "0";
        return mAsyncPKResultData;
    }
}
