/*
 * Joins the best candidate of every word in one dictation result into plain text, and returns an
 * empty or partial string when the JSON is not as expected.
 */
package com.fenvatix.patiread.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of one iFlytek dictation result, e.g.
 * {"sn":1,"ls":true,"ws":[{"cw":[{"w":"床前"}]},{"cw":[{"w":"明月光"}]}]} gives "床前明月光".
 * Each entry of "ws" is one word; its first candidate ("cw"[0]) is the best one.
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            // A missing "ws", "cw" or "w" key, or malformed JSON, throws and lands in the catch
            // below. The text gathered so far is still returned, so a break at the third word
            // yields only the first two.
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
