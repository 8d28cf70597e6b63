/*
 * Turns a speech-recognition JSON result into text by joining the top candidate word of each
 * segment and appending the overall confidence.
 */
package com.evralix.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析讯飞语音识别的 json 结果：{"sc":置信度, "ws":[{"cw":[{"w":"词","sc":分数}, ...]}, ...]}
 */
public class JsonParser {

    /**
     * 语法识别结果：每个 ws 取第一个候选词拼成文本，后面加整体置信度，例如 "起飞【置信度】60"
     *
     * @param engineType "cloud" 或 "local"，两者结果格式相同
     * @return 识别的文本；json 不对时返回 ""
     */
    public static String parseGrammarResult(String json, String engineType) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject joResult = new JSONObject(json);
            JSONArray words = joResult.getJSONArray("ws");
            // Segments are joined in order with no separator; a segment whose cw list is empty
            // adds nothing.
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                if (items.length() > 0) {
                    sb.append(items.getJSONObject(0).getString("w"));
                }
            }
            if (joResult.has("sc")) {
                sb.append("【置信度】").append(joResult.getInt("sc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }
}
