// Stands in for the Facebook Android SDK 4.x (com.facebook), whose published AARs do not resolve.
// Kind: plain stand-in (the answer of a Graph API request; here always without a body).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** The JSON body, or null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * Facebook's response gives errors through getError as a FacebookRequestError.
     */
    public String getErrorMessage() {
        return error;
    }
}
