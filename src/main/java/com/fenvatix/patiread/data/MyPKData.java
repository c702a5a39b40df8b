/*
 * Parses a user's PK record: identity, win and loss counts, rate, streak, totals and flags are
 * copied as strings, the list array becomes PkHistoryData entries, and a tag is derived from
 * is_official and role. isTeacher and isOfficial test those raw fields with TextUtils.equals,
 * which accepts null without throwing.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class MyPKData {

    public String user_id;
    public String nick;
    public String avator;
    public String win_num;
    public String fail_num;
    public String win_rate;
    public String winstreak_max;
    public String total;
    public String have_num;
    public String isVip;//  是否为VIP用户（0：否,1:是）
    public String is_official; // 是否为官方 1:是 0:否
    public String role;
    public String tag;//  用户身份标识(0:普通(无特殊标记),2:老师,3:官方)
    public ArrayList<PkHistoryData> list; // pk 历史记录

    public static MyPKData parser(JsonObject dataObj) {
        if (dataObj == null)
            return null;
        MyPKData data = new MyPKData();
        data.user_id = dataObj.getString("user_id");
        data.nick = dataObj.getString("nick");
        data.avator = dataObj.getString("avator");
        data.win_num = dataObj.getString("win_num");
        data.fail_num = dataObj.getString("fail_num");
        data.win_rate = dataObj.getString("win_rate");
        data.winstreak_max = dataObj.getString("winstreak_max");
        data.total = dataObj.getString("total");
        data.have_num = dataObj.getString("have_num");
        data.is_official = dataObj.getString("is_official");
        data.role = dataObj.getString("role");
        data.isVip = dataObj.getString("isVip");
        // tag is computed, not read: official users get 3 whatever their role, and others get role
        // as is. Example: is_official 1 with role 2 gives 3, while is_official 0 with role 2 gives
        // 2. Both fields must be assigned above this line.
        data.tag = TextUtils.equals(data.is_official,"1") ? "3" : data.role;
        JsonArray array = dataObj.getJsonArray("list");
        // list stays null when the array is missing or empty.
        if (array != null && array.size() > 0) {
            data.list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++)
                data.list.add(PkHistoryData.parse((JsonObject) array.get(i)));
        }
        return data;
    }

    public boolean isTeacher(){
        return TextUtils.equals(role,"2");
    }

    public boolean isOfficial(){
        return TextUtils.equals(is_official,"1");
    }

}
