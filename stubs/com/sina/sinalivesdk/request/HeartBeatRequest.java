// Stands in for the Weibo live IM SDK's request class com.sina.sinalivesdk.request.HeartBeatRequest.
// Kind: working replacement (a value class): Keeps the push connection of a room alive; the reply carries the next interval in seconds.
package com.sina.sinalivesdk.request;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatRequest extends BaseRequest {
    private static final long serialVersionUID = 1L;

    private String room_id;

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    @Override
    public JSONObject getRequestObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("room_id", room_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
