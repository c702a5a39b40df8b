/*
 * Detail record for one reading text. It carries two voice tracks, voiceInfo and jdVoice, along
 * with textbook info and one share record for each track. parser reads the scalar fields, hands
 * the nested objects to the VoiceData, TextBookData and ShareData parsers, and then attaches to
 * each voice track its own subtitle URL and share data.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ReadTextData {
    public static final String TAG = "com.fenvatix.patiread.data.ReadTextData";
    public String id;
    public String name;
    public String lesson;
    public String read_num;
    public String subtitle_url;
    public String cover_url;
    public VoiceData voiceInfo;
    public VoiceData jdVoice;
    public String jdSubtitle;
    public TextBookData textbookInfo;
    public ShareData voiceShareInfo;
    public ShareData jdVoiceShareInfo;
    public String category_id;
    /**
     * 是否试听中
     */
    public String is_auditioning;


    /**
     * Returns null for null input. The linking step runs after every field is read because it
     * needs subtitle_url, jdSubtitle and both share records to be set already.
     */
    public static ReadTextData parser(JsonObject json){
        if(json == null){
            return null;
        }
        ReadTextData data = new ReadTextData();
        data.id = json.getString("id");
        data.name = json.getString("name");
        data.lesson = json.getString("lesson");
        data.read_num = json.getString("read_num");
        data.subtitle_url = json.getString("subtitle_url");
        data.cover_url = json.getString("cover_url");
        data.voiceInfo = VoiceData.parser(json.getJsonObject("voiceInfo"));
        data.jdVoice = VoiceData.parser(json.getJsonObject("jdVoice"));
        data.jdSubtitle = json.getString("jdSubtitle");
        data.textbookInfo = TextBookData.parser(json.getJsonObject("textbookInfo"));
        data.voiceShareInfo = ShareData.parser(json.getJsonObject("voiceShareInfo"));
        data.jdVoiceShareInfo = ShareData.parser(json.getJsonObject("jdVoiceShareInfo"));
        data.category_id = json.getString("category_id");
        data.is_auditioning = json.getString("is_auditioning");
        // The main voice takes the top-level subtitle_url as its lrc_url, replacing anything
        // VoiceData.parser put there. Its shareData becomes the same object as voiceShareInfo, not
        // a copy.
        if(data.voiceInfo != null){
            data.voiceInfo.lrc_url = data.subtitle_url;
            data.voiceInfo.shareData = data.voiceShareInfo;
        }
        // The second track is paired with jdSubtitle and jdVoiceShareInfo, not with the main
        // values. The null check skips linking when the track is absent.
        if(data.jdVoice != null){
            data.jdVoice.lrc_url = data.jdSubtitle;
            data.jdVoice.shareData = data.jdVoiceShareInfo;
        }
        return data;
    }

}
