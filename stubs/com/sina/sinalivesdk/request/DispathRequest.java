// Stands in for the Weibo live IM SDK's request class com.sina.sinalivesdk.request.DispathRequest.
// Kind: working replacement (a value class): Asks the dispatch service for the push server addresses of a room.
package com.sina.sinalivesdk.request;

import org.json.JSONException;
import org.json.JSONObject;

public class DispathRequest extends BaseRequest {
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
