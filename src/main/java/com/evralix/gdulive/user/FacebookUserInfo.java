/*
 * Looks up the signed-in Facebook user's name and picture url and reports them through
 * OnUserInfoListener. With no current token it fails at once on the calling thread. Otherwise it
 * sends an asynchronous Graph request and reports success or failure from its callback.
 */
package com.evralix.gdulive.user;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name and picture of the signed-in Facebook user, from the Graph API (/me). The token is the
 * SDK's current one (FacebookLiveAuth signs in through LoginManager), so the arguments are not
 * needed. Facebook has no room id.
 */
public class FacebookUserInfo implements IUserInfo {

    @Override
    public void getUserInfo(String accessToken, String uid, final OnUserInfoListener listener) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            listener.onUserInfoFailed();
            return;
        }
        Bundle params = new Bundle();
        // Requests only these two fields, which the callback reads back.
        params.putString("fields", "name,picture");
        new GraphRequest(token, "/me", params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // A null response and a body that is not a JSON object both count as failure.
                JSONObject json = response == null ? null : response.getJSONObject();
                if (json == null) {
                    listener.onUserInfoFailed();
                    return;
                }
                try {
                    String name = json.getString("name");
                    // The url sits at picture.data.url. If any level is missing, a JSONException
                    // is thrown and the listener gets onUserInfoFailed.
                    String icon = json.getJSONObject("picture").getJSONObject("data").getString("url");
                    listener.onUserInfoGot(name, icon);
                } catch (JSONException e) {
                    listener.onUserInfoFailed();
                }
            }
        }).executeAsync();
    }

    @Override
    public long getRoomId() {
        return 0;
    }
}
