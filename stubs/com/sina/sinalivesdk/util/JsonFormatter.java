// Stands in for the Weibo live IM SDK's response dumper (com.sina.sinalivesdk.util.JsonFormatter).
// Kind: working replacement: renders a response (header plus protobuf fields or JSON text) as JSON for logs;
// byte fields are shown as hex.
package com.sina.sinalivesdk.util;

import com.sina.sinalivesdk.refactor.messages.ResponseHeader;
import com.sina.sinalivesdk.refactor.push.ByteFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class JsonFormatter {
    private static final JsonFormatter INSTANCE = new JsonFormatter();

    private JsonFormatter() {
    }

    public static JsonFormatter getInstance() {
        return INSTANCE;
    }

    public String format(HashMap<Integer, Object> body, ResponseHeader header) {
        JSONObject fields = new JSONObject();
        try {
            if (body != null) {
                for (Map.Entry<Integer, Object> e : body.entrySet()) {
                    fields.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                }
            }
            return wrap(header).put("body", fields).toString();
        } catch (JSONException e) {
            return String.valueOf(body);
        }
    }

    public static String format(String json, ResponseHeader header) {
        try {
            return wrap(header).put("body", json).toString();
        } catch (JSONException e) {
            return json;
        }
    }

    private static JSONObject wrap(ResponseHeader header) throws JSONException {
        JSONObject jo = new JSONObject();
        if (header != null) {
            jo.put("header", new JSONObject().put("type", header.type()).put("proto", header.proto())
                    .put("flag", header.flag()).put("seq", header.sequnceId()).put("tid", header.tid())
                    .put("prevTid", header.prevTid()).put("requestTid", header.requestTid())
                    .put("targetUid", header.targetUid()).put("syncVersion", header.syncVersion()));
        }
        return jo;
    }

    private static Object toJson(Object value) {
        if (value instanceof byte[]) {
            return ByteFormatter.MessageFormatter.formatBytes((byte[]) value);
        }
        if (value instanceof Object[]) {
            JSONArray ja = new JSONArray();
            for (Object o : (Object[]) value) {
                ja.put(toJson(o));
            }
            return ja;
        }
        return value;
    }
}
