/*
 * Holds the textbook chooser data: the chosen textbook id, the textbook list and the available
 * textbook versions. Each version entry is parsed once by KeyValueData.parser, and the same object
 * is put both in textbookVersionList and in the wrapper versionList.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;

import java.util.ArrayList;

public class ChooseTextBookListData {
    public static final String TAG = "com.fenvatix.patiread.data.ChooseTextBookListData";

    public String choiceTextbookId;
    public ArrayList<TextBookData> textbookList;
    public ArrayList<KeyValueData> textbookVersionList;
    public TextbookVersionListData versionList;

    public static ChooseTextBookListData parser(JsonObject mJsonObject) {
        if (mJsonObject == null) {
            return null;
        }
        ChooseTextBookListData mChooseTextBookListData = new ChooseTextBookListData();
        mChooseTextBookListData.choiceTextbookId = mJsonObject.getString("choiceTextbookId");
        JsonArray mJsonArray = mJsonObject.getJsonArray("textbookList");
        // textbookList stays null when the array is missing or empty.
        if (mJsonArray != null && mJsonArray.size() > 0) {
            mChooseTextBookListData.textbookList = new ArrayList<TextBookData>();
            for (int i = 0; i < mJsonArray.size(); i++) {
                mChooseTextBookListData.textbookList.add(TextBookData.parser((JsonObject) mJsonArray.get(i)));
            }
        }

        // versionList is always created, even when there are no versions, but its
        // textbookVersionList is assigned only when versions exist.
        mChooseTextBookListData.versionList = new TextbookVersionListData();

        JsonArray mJsonArray1 = mJsonObject.getJsonArray("textbookVersionList");

        if (mJsonArray1 != null && mJsonArray1.size() > 0) {
            mChooseTextBookListData.textbookVersionList = new ArrayList<KeyValueData>();
            mChooseTextBookListData.versionList.textbookVersionList = new ArrayList<KeyValueData>();
            for (int i = 0; i < mJsonArray1.size(); i++) {
                // One parsed object goes into both lists, so a change made through one list is
                // visible through the other.
                KeyValueData mKeyValueData = KeyValueData.parser((JsonObject) mJsonArray1.get(i));
                mChooseTextBookListData.textbookVersionList.add(mKeyValueData);
                mChooseTextBookListData.versionList.textbookVersionList.add(mKeyValueData);
            }
        }

        return mChooseTextBookListData;
    }
}
