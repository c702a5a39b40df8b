/*
 * One chapter entry of a reading text: id, name, textbook number, free flag, update time, link and
 * cover. The nested announcer and original-analysis objects are parsed by their own types. The
 * class is Serializable, and ReadTextData2 holds these entries in its chapters list and its
 * currentChapter field.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class ReadingChapterOutlineData implements Serializable {
    public String id;
    public String name;
    public String textBookNum;
    public String is_free;
    public String updatetime;
    public String link;
    public AnnoucerDetailData announcer;
    public OriginalAnalysisData original_analysis;
    public String cover_url;


    /**
     * Returns null for null input. Marking the static method final only stops subclasses from
     * hiding it.
     */
    public static final ReadingChapterOutlineData parser(JsonObject json){
        if(json == null){
            return null;
        }
        ReadingChapterOutlineData data = new ReadingChapterOutlineData();
        data.id = json.getString("id");
        data.name = json.getString("name");
        data.textBookNum = json.getString("textBookNum");
        data.is_free = json.getString("is_free");
        data.updatetime = json.getString("updatetime");
        data.link = json.getString("link");
        data.cover_url = json.getString("cover_url");
        data.announcer = AnnoucerDetailData.parser(json.getJsonObject("announcer"));
        data.original_analysis = OriginalAnalysisData.parser(json.getJsonObject("original_analysis"));
        return data;
    }
}
