/*
 * Holds the share payload read from JSON: the phrase, image, target link and title, all as
 * strings.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

/**
 * 分享的 data
 *
 */
public class ShareData implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;
    public static final String TAG = "com.fenvatix.patiread.data.ShareData";

    //@json分享内容，分享的短语
    public String content;
    //@json分享的图片
    public String image_url;
    //@json分享后点击链接的后到达的页面地址
    public String click_url;
    //json分享的标题
    public String title;

    /**
     * Returns null when the object is null, so callers such as StudentClassHomeData can pass an
     * absent shareInfo straight through.
     */
    public static ShareData parser(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        ShareData data = new ShareData();
        data.content = obj.getString("content");
        data.image_url = obj.getString("image_url");
        data.click_url = obj.getString("click_url");
        data.title = obj.getString("title");
        return data;
    }
}
