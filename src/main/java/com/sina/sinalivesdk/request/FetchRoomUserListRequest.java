/*
 * Describes a paged request for a room's member list and turns it into a JSON body with
 * operation_type 3. Setters store the given values and arrays by reference, and getRequestObject
 * reads them only when called. Changes made before serializing are therefore what gets sent.
 */
package com.sina.sinalivesdk.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchRoomUserListRequest extends BaseRequest {
    private static final long serialVersionUID = -1581425716350720574L;

    public int getCount() {
        return count;
    }

    public int getCursor() {
        return cursor;
    }

    public String[] getMember_info_filter() {
        return member_info_filter;
    }

    @Override
    public JSONObject getRequestObject() {
        // A JSONException is only printed, so the caller may get an object missing the keys after
        // the failing put. A null room_id leaves the room_id key out, since org.json removes a key
        // put with a null value.
        JSONObject jo = new JSONObject();
        try {
            jo.put("room_id", room_id);
            jo.put("cursor", cursor);
            jo.put("count", count);
            jo.put("operation_type", 3);

            JSONArray ja = new JSONArray();
            // Each filter key is written only when its array is non-null. An empty array is sent
            // as [], and {"a","b"} becomes "role_filter":["a","b"].
            if (role_filter != null) {
                for (int i = 0; i < role_filter.length; ++i) {
                    ja.put(role_filter[i]);
                }
                jo.put("role_filter", ja);
            }

            JSONArray ja2 = new JSONArray();
            if (member_info_filter != null) {
                for (int i = 0; i < member_info_filter.length; ++i) {
                    ja2.put(member_info_filter[i]);
                }
                jo.put("member_info_filter", ja2);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public String[] getRole_filter() {
        return role_filter;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setMember_info_filter(String[] member_info_filter) {
        this.member_info_filter = member_info_filter;
    }

    public void setRole_filter(String[] role_filter) {
        this.role_filter = role_filter;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    private String   room_id;
    private int      cursor;
    private int      count;
    private String[] role_filter;
    private String[] member_info_filter;



}
