/*
 * Turns a JSON object into a ranking of reward givers: a total, the viewer's own reward entry and
 * a list of reward entries, each built by RewardData.parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

/**
 * 打赏用户排行
 *
 */
public class RewardRankingData {
    /**
     * Created up front, so it is never null right after parsing; a missing or empty rewardList
     * array leaves it with zero entries.
     */
    public ArrayList<RewardData> rewardList = new ArrayList<RewardData>();
    //@json
    public String total;
    //@json
    public RewardData userReward;

    public static RewardRankingData parser(JsonObject jsonObjec) {
        if (jsonObjec == null)
            return null;
        RewardRankingData _data = new RewardRankingData();
        _data.total = jsonObjec.getString("total");
        _data.userReward = RewardData.parser(jsonObjec.getJsonObject("userReward"));
        JsonArray rewardList = jsonObjec.getJsonArray("rewardList");
        if (rewardList != null && rewardList.size() > 0){
            for (int i = 0; i < rewardList.size(); i++) {
                _data.rewardList.add(RewardData.parser((JsonObject)rewardList.get(i)));
            }
        }
        return _data;
    }
}
