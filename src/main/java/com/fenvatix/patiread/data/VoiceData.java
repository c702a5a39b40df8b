/*
 * Holds one audio entry read from JSON. It implements Serializable but declares no
 * serialVersionUID.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class VoiceData implements Serializable {

    public final static String TAG = "com.fenvatix.patiread.data.VoiceData";
    public String id;
    public String voice_time;
    public String voice_url;
    public String name;
    public String lrc_url;
    public ShareData shareData;

    /**
     * Null input gives null. Only id, voice_time, voice_url and name are read; lrc_url and
     * shareData stay null after parsing.
     */
    public static VoiceData parser(JsonObject jsonObject) {
        if (jsonObject == null){
            return null;
        }
        VoiceData voiceData = new VoiceData();
        voiceData.id = jsonObject.getString("id");
        voiceData.voice_time = jsonObject.getString("voice_time");
        voiceData.voice_url = jsonObject.getString("voice_url");
        voiceData.name = jsonObject.getString("name");
        return voiceData;
    }

}
