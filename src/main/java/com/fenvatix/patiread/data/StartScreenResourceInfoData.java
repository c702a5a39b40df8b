/*
 * Holds the splash screen's background and foreground image URLs and the foreground size, parsed
 * from JSON as strings, with a multi-line toString that StartScreenData embeds in its own dump.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

/**
 * 启动屏：资源信息
 *
 */
public class StartScreenResourceInfoData implements Serializable {
    // 背景图片
    public String bg_url;
    // 前景图片
    public String fg_url;
    // fg宽
    public String fg_width;
    // fg高
    public String fg_heigth;


    /**
     * Returns null for a null object; fg_width and fg_heigth are copied as text and not converted
     * to numbers here.
     */
    public static StartScreenResourceInfoData parser(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        StartScreenResourceInfoData data = new StartScreenResourceInfoData();
        data.bg_url = jsonObject.getString("bg_url");
        data.fg_url = jsonObject.getString("fg_url");
        data.fg_width = jsonObject.getString("fg_width");
        data.fg_heigth = jsonObject.getString("fg_heigth");
        return data;
    }

    @Override
    public String toString() {
        // The block ends with } and no newline, so in StartScreenData's output the duration line
        // follows right after it, as in "}duration = 3".
        return "StartScreenResourceInfoData{ \n" +
                "bg_url = " + bg_url + "\n" +
                "fg_url = " + fg_url + "\n" +
                "fg_width = " + fg_width + "\n" +
                "fg_heigth = " + fg_heigth + "\n" +
                "}";
    }
}
