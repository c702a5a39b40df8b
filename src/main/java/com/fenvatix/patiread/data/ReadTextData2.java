/*
 * Full reading-text page. parser fills the chapter list and picks as currentChapter the chapter
 * whose id equals the text's own id, which also supplies the page name. It also builds the
 * illustration and music lists and the timer choices in times. When the server sends no timeList,
 * times falls back to the fixed options from getTimingData. Finally, the main voice track is given
 * the page's subtitle URL and share data.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

public class ReadTextData2 implements Serializable {
    public static final String TAG = "com.fenvatix.patiread.data.ReadTextData2";
    public String id;
    public String textbook_id;
    public String category_id;
    public String name;
    public AnnouncerData announcer;
    public ArrayList<ObjectData> illustration = new ArrayList<>();
    public ArrayList<ReadingChapterOutlineData> chapters = new ArrayList<>();
    public ReadingChapterOutlineData currentChapter;
    public String listenNum;
    public String readNum;
    public String reciteNum;
    public String subtitleUrl;
    public VoiceData voice;
    public ArrayList<VoiceData> musicList = new ArrayList<>();
    public ShareData shareInfo;
    public String surplus_num;
    /**
     * timeList holds the raw minute strings from the server, while times holds key and label pairs
     * built from the same entries; the two lists are filled together in parser.
     */
    public String evaluationMethod;
    public ArrayList<String> timeList = new ArrayList<>();
    public ArrayList<KeyValueData> times = new ArrayList<>();

    /**
     * Returns a new list on each call, in the order 90, 60, 30, 10, 0; the "0" no-timer option
     * comes last here, whereas the option parser inserts goes first.
     */
    public static  ArrayList<KeyValueData> getTimingData(){
        ArrayList<KeyValueData> result = new ArrayList<>();

        KeyValueData kv1 = new KeyValueData();
        kv1.key="90";
        kv1.value = "90分钟";

        KeyValueData kv2 = new KeyValueData();
        kv2.key="60";
        kv2.value = "60分钟";

        KeyValueData kv3 = new KeyValueData();
        kv3.key="30";
        kv3.value = "30分钟";

        KeyValueData kv4 = new KeyValueData();
        kv4.key="10";
        kv4.value = "10分钟";

        KeyValueData kv5 = new KeyValueData();
        kv5.key="0";
        kv5.value = "不启动定时";

        result.add(kv1);
        result.add(kv2);
        result.add(kv3);
        result.add(kv4);
        result.add(kv5);
        return result;
    }

    public static ReadTextData2 parser(JsonObject json){
        if(json == null){
            return null;
        }
        ReadTextData2 data = new ReadTextData2();
        // id must be read before the chapter loop, because chapter matching compares each chapter
        // id against it.
        data.id = json.getString("id");
        data.textbook_id = json.getString("textbook_id");
        data.category_id = json.getString("category_id");

        // name is not read from the JSON; it is set only when a chapter matches below, so with no
        // match it stays null.
        data.announcer = AnnouncerData.parser(json.getJsonObject("announcer"));
        JsonArray illustration_js = json.getJsonArray("illustration");
        if(illustration_js != null && illustration_js.size() > 0){
            for(int i=0;i<illustration_js.size();i++){
                data.illustration.add(ObjectData.parse((JsonObject)illustration_js.get(i)));
            }
        }

        JsonArray chapters_js = json.getJsonArray("chapters");
        if(chapters_js != null && chapters_js.size() > 0){
            for(int i=0;i<chapters_js.size();i++){
                ReadingChapterOutlineData outlineData = ReadingChapterOutlineData.parser((JsonObject)chapters_js.get(i));
                // TextUtils.equals treats two nulls as equal, so a chapter with a null id matches
                // when data.id is also null. If several chapters match, the last one wins both
                // currentChapter and name.
                if(TextUtils.equals(outlineData.id,data.id)){
                    data.currentChapter = outlineData;
                    data.name = outlineData.name;
                }
                data.chapters.add(outlineData);
            }
        }

        data.listenNum = json.getString("listenNum");
        data.readNum = json.getString("readNum");
        data.reciteNum = json.getString("reciteNum");
        data.subtitleUrl = json.getString("subtitleUrl");
        data.voice = VoiceData.parser(json.getJsonObject("voice"));
        JsonArray musicList_js = json.getJsonArray("musicList");
        if(musicList_js != null && musicList_js.size() > 0){
            for(int i=0;i<musicList_js.size();i++){
                data.musicList.add(VoiceData.parser((JsonObject)musicList_js.get(i)));
            }
        }
        data.evaluationMethod = json.getString("evaluationMethod");
        data.shareInfo = ShareData.parser(json.getJsonObject("shareInfo"));
        data.surplus_num = json.getString("surplus_num");

        JsonArray timeList_js = json.getJsonArray("timeList");
        // Example: minutes "30" and "60" give timeList ["30","60"] and times [("0", no-timer
        // label), ("30","30分钟"), ("60","60分钟")], because the no-timer entry is added afterwards at
        // index 0.
        if(timeList_js != null && timeList_js.size() > 0){
            boolean noTimingOption = false;
            for(int i=0;i<timeList_js.size();i++){
                data.timeList.add(((JsonObject)timeList_js.get(i)).getString("minute"));
                KeyValueData kv = new KeyValueData();
                kv.key = ((JsonObject)timeList_js.get(i)).getString("minute");
                // A server-sent "0" keeps its position in server order, receives the no-timer
                // label, and stops a second "0" entry from being inserted.
                if(TextUtils.equals(((JsonObject)timeList_js.get(i)).getString("minute"),"0")){
                    kv.value = "不启动";
                    noTimingOption = true;
                }else {
                    kv.value = kv.key+"分钟";
                }
                data.times.add(kv);
            }
            // Make sure a "no timer" option is always offered first
            if(noTimingOption == false){
                // This runs only when no element had minute "0", so the list never holds two
                // no-timer entries.
                KeyValueData kv = new KeyValueData();
                kv.key="0";
                kv.value = "不启动";
                data.times.add(0,kv);
            }
        }else {
            // An absent or empty timeList leaves timeList empty, while times gets the five fixed
            // options.
            data.times.addAll(getTimingData());
        }
        // Runs last because it needs subtitleUrl and shareInfo. The voice's lrc_url is overwritten
        // with the page's subtitle URL, while the musicList entries are left as parsed.
        if(data.voice != null){
            data.voice.lrc_url = data.subtitleUrl;
            data.voice.shareData = data.shareInfo;
        }
        return data;
    }

}
