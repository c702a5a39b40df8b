/*
 * Parses a paged message response: total is kept as the server's string, and each messageList
 * element is turned into a MessageData in array order.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class MessageListData
{
    public static final String TAG = MessageListData.class.getCanonicalName();
    public String total;
    public ArrayList<MessageData> messageList;

    /**
     * 将json数据解析为对应的bean
     *
     * @param dataObj
     * @return
     */
    public static MessageListData parser(JsonObject dataObj)
    {
        if (dataObj == null)
            return null;
        MessageListData data = new MessageListData();
        data.total = dataObj.getString("total");
        JsonArray array = dataObj.getJsonArray("messageList");
        // messageList is only created when the array holds at least one element, so it stays null
        // for a missing or empty array and callers must null-check it.
        if (array != null && array.size() > 0)
        {
            data.messageList = new ArrayList<MessageData>();
            for (int i = 0; i < array.size(); i++)
                data.messageList.add(MessageData.parser((JsonObject) array.get(i)));
        }
        return data;
    }
}
