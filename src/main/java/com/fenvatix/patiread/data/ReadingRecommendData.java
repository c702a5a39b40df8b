/*
 * Recommendation item parsed from JSON. parser returns null for null input; otherwise it copies
 * the five same-named keys (category, event type, event id, name and cover) into string fields.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ReadingRecommendData {
    public String category_id;
    public String event_type;
    public String event_id;
    public String name;
    public String cover;

    public static ReadingRecommendData parser(JsonObject json) {
        if (json == null) {
            return null;
        }
        ReadingRecommendData data = new ReadingRecommendData();
        data.category_id = json.getString("category_id");
        data.event_type = json.getString("event_type");
        data.event_id = json.getString("event_id");
        data.name = json.getString("name");
        data.cover = json.getString("cover");
        return data;
    }
}
