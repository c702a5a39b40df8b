/*
 * Extends the recorded-work fields with comment count and settings, content, and a list of
 * illustration objects, all parsed from JSON. The detail page uses it as its readInfo. Nested
 * parts are delegated to VoiceData, ReadTextData, UserBaseData and ObjectData.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class ReadInfoData2 {
    public static final String TAG = "com.fenvatix.patiread.data.ReadInfoData";
    /**
     * Created at declaration, so this list is empty rather than null when the JSON has no
     * illustrations.
     */
    public ArrayList<ObjectData> illustration = new ArrayList<>();
    public String id;

    /** 语音 */
    public VoiceData voiceInfo;
    /** 点赞数 */
    public String flower_num;
    public String comment_num;
    public String is_comment;
    /**
     * 收听数
     */
    public String listen_num;
    /**
     * 创建时间
     */
    public String create_time;
    public String score;// 分数
    public String begin_time;// 开始时间
    public String end_time;// 结束时间
    public UserBaseData userInfo;// 用户信息
    public ReadTextData readtextInfo;
    public VoiceData backgroundMusicInfo;
    public String works_type;// 作品类型
    public String comment_type;
    public String content;

    public static ReadInfoData2 parser(JsonObject jo) {

        if (jo == null) {
            return null;
        }

        ReadInfoData2 data = new ReadInfoData2();

        // 插图按倒序加入
        JsonArray array = jo.getJsonArray("illustration");
        if(array != null && array.size() > 0 ){
            // The loop runs from the last index down to 0, so an array [a, b, c] is stored as [c,
            // b, a]. Code that needs the server order must reverse it again.
            for(int i = array.size() - 1; i >= 0; i--){
                // Each element is cast to JsonObject before ObjectData.parse reads it.
                ObjectData d = ObjectData.parse((JsonObject) array.get(i));
                data.illustration.add(d);
            }
        }

        data.id = jo.getString("id");
        data.listen_num = jo.getString("listen_num");
        data.create_time = jo.getString("create_time");
        data.score = jo.getString("score");
        data.begin_time = jo.getString("begin_time");
        data.end_time = jo.getString("end_time");
        data.flower_num = jo.getString("flower_num");
        data.comment_num = jo.getString("comment_num");
        // The voice and the background music are parsed separately from their own keys into the
        // same VoiceData type.
        data.voiceInfo = VoiceData.parser(jo.getJsonObject("voiceInfo"));
        data.readtextInfo = ReadTextData.parser(jo.getJsonObject("readtextInfo"));
        data.userInfo = UserBaseData.parser(jo.getJsonObject("userInfo"));
        data.backgroundMusicInfo = VoiceData.parser(jo.getJsonObject("backgroundMusicInfo"));
        data.works_type = jo.getString("works_type");
        // The comment flags are kept as raw strings and are not checked here.
        data.is_comment = jo.getString("is_comment");
        data.comment_type = jo.getString("comment_type");
        data.content = jo.getString("content");

        return data;
    }
}
