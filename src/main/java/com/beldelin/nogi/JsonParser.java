/*
 * Joins dictation result words into plain text from their JSON form.
 */
package com.beldelin.nogi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * 一次听写结果的文字：依次取每个词槽(ws)的第一个候选词(cw[0].w)；JSON有误时返回""
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Takes only the first candidate of each slot; for example, ws
                // [{cw:[{w:"a"}]},{cw:[{w:"b"}]}] gives "ab". An empty cw array throws, so the
                // whole result becomes "".
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            return "";
        }
        return ret.toString();
    }
}
