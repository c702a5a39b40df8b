/*
 * Maps one message JSON object onto public string fields, reading the keys id, title, content,
 * action and create_time; MessageListData calls its parser once per array element.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class MessageData
{
    public static final String TAG = MessageData.class.getCanonicalName();
    public String id;
    public String title;
    public String content;
    public String action;
    public String create_time;

    /**
     * 将json数据解析为对应的bean
     *
     * @param dataObj
     * @return
     */
    public static MessageData parser(JsonObject dataObj)
    {
        // Null input gives null instead of an empty instance.
        if (dataObj == null)
            return null;
        MessageData data = new MessageData();
        data.id = dataObj.getString("id");
        data.title = dataObj.getString("title");
        data.content = dataObj.getString("content");
        data.action = dataObj.getString("action");
        data.create_time = dataObj.getString("create_time");

        return data;
    }
}
