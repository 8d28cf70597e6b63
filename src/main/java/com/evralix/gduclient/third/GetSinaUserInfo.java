/*
 * Fetches a Weibo user's profile by sending the access token and uid as query parameters, and
 * keeps the unparsed body as the result.
 */
package com.evralix.gduclient.third;

import android.util.Pair;

import com.evralix.gduclient.base.BaseGetAction;

import java.util.List;

/**
 * Weibo users/show: GET with access_token and uid; the result is the user JSON as a string
 * (name, profile_image_url, ..).
 */
public class GetSinaUserInfo extends BaseGetAction {

    private String mAccessToken;
    private String mUid;

    public GetSinaUserInfo(String url, String accessToken, String uid) {
        super(url);
        mAccessToken = accessToken;
        mUid = uid;
    }

    @Override
    public void setParam(List<Pair> params) {
        // Adds to mParams, the same list Action.run passes in as params. The query becomes
        // "?access_token=T&uid=U".
        mParams.add(new Pair("access_token", mAccessToken));
        mParams.add(new Pair("uid", mUid));
    }

    @Override
    protected void doResponse(String content) throws Exception {
        setData(content);
    }
}
