/*
 * Stores a recorded work: its voice and background-music tracks, counts, score, start and end
 * times, author and text. All of it is parsed from one JSON object. Both audio fields go through
 * VoiceData.parser from separate keys.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

/**
 * 最新作品信息
 */
public class ReadInfoData {
    public static final String TAG = "com.fenvatix.patiread.data.ReadInfoData";

    public String id;
    /**语音*/
    public VoiceData voiceInfo;
    /**点赞数*/
    public String flower_num;
    /**收听数*/
    public String listen_num;
    /**创建时间*/
    public String create_time;
    public String score;// 分数
    public String begin_time;//开始时间
    public String end_time;//结束时间
    public UserBaseData userInfo;//用户信息
    public ReadTextData readtextInfo;
    public VoiceData backgroundMusicInfo;
    public String works_type;//作品类型


    
    /**
     * Returns null for a null object. Each nested parser gets its own sub-object, so a missing
     * sub-object leaves that field as whatever its parser returns.
     */
    public static ReadInfoData parser(JsonObject jo){
    	
    	if(jo == null){
    		return null;
    	}
    	
    	ReadInfoData data = new ReadInfoData();
    	data.id = jo.getString("id");
        data.listen_num = jo.getString("listen_num");
        data.create_time = jo.getString("create_time");
        data.score = jo.getString("score");
        data.begin_time = jo.getString("begin_time");
        data.end_time = jo.getString("end_time");
        data.flower_num = jo.getString("flower_num");
        // The voice and the background music share one type but are read from the keys "voiceInfo"
        // and "backgroundMusicInfo".
        data.voiceInfo = VoiceData.parser(jo.getJsonObject("voiceInfo"));
        data.readtextInfo = ReadTextData.parser(jo.getJsonObject("readtextInfo"));
        data.userInfo = UserBaseData.parser(jo.getJsonObject("userInfo"));
        data.backgroundMusicInfo = VoiceData.parser(jo.getJsonObject("backgroundMusicInfo"));
        data.works_type = jo.getString("works_type");
    	
    	return  data;
    }
}
