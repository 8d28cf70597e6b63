/*
 * Describes a request for the profiles of several rooms. getRequestObject serializes it into JSON
 * with operation_type 5, plus the id list and field filter as given.
 */
package com.sina.sinalivesdk.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRoomProfileRequest extends BaseRequest {
    private static final long serialVersionUID = 8605584621553575679L;

    @Override
    public JSONObject getRequestObject() {
        JSONObject jo = new JSONObject();
        try {
            JSONArray ja = new JSONArray();
            // room_ids and room_info_filter are added only when non-null. Ids {"r1","r2"} with no
            // filter give room_ids ["r1","r2"] and operation_type 5, with no room_info_filter key.
            // An empty array still appears as [].
            if (room_ids != null) {
                for (int i = 0; i < room_ids.length; ++i) {
                    ja.put(room_ids[i]);
                }
                jo.put("room_ids", ja);
            }

            jo.put("operation_type", 5);
            JSONArray ja2 = new JSONArray();
            if (room_info_filter != null) {
                for (int i = 0; i < room_info_filter.length; ++i) {
                    ja2.put(room_info_filter[i]);
                }
                jo.put("room_info_filter", ja2);
            }
        } catch (JSONException e) {
            // The exception is only printed, and the partly built object is still returned.
            e.printStackTrace();
        }
        return jo;
    }

    public String[] getRoom_ids() {
        return room_ids;
    }

    public String[] getRoom_info_filter() {
        return room_info_filter;
    }


    public void setRoom_ids(String[] room_ids) {
        this.room_ids = room_ids;
    }

    public void setRoom_info_filter(String[] room_info_filter) {
        this.room_info_filter = room_info_filter;
    }

    private String[] room_ids;
    private String[] room_info_filter;        //需要返回的字段

}
