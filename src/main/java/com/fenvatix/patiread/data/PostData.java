/*
 * Represents one post with text, image addresses, counts and its author summary, built from JSON
 * by parse. The author object is delegated to UserOutlineInfoData.parse.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PostData {

    public String id;
    public String content;
    public List<String> images;
    public String create_time;
    public String comment_num;
    public String class_id;
    public ItemOutlineData item;
    public String tags;
    public UserOutlineInfoData userInfo;

    /**
     * Creating the list here means images starts non-null, even when the JSON has no images array.
     */
    public PostData(){
        images = new ArrayList<>();
    }
    public static PostData parse(JsonObject json) {
        if(json == null){
            return null;
        }
        PostData data = new PostData();
        data.id = json.getString("id");
        data.content = json.getString("content");
        data.create_time = json.getString("create_time");
        data.comment_num = json.getString("comment_num");
        data.class_id = json.getString("class_id");
        data.userInfo = UserOutlineInfoData.parse(json.getJsonObject("userInfo"));
        JsonArray array = json.getJsonArray("images");
        // The null check inside the loop condition skips a missing array without a separate
        // branch.
        for (int i = 0; array != null && i < array.size(); i++) {
            // Each element is stored through toString rather than read as a typed string.
            data.images.add(array.get(i).toString());
        }
        data.tags = json.getString("tags");
        return data;
    }

}
