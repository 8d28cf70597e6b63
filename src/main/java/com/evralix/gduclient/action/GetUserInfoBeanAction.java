package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.BasePostAction;
import com.evralix.mini.UserInfoBeanResult;

import java.util.List;

public class GetUserInfoBeanAction extends BasePostAction {

    private String mToken;


    public GetUserInfoBeanAction(String url, String token) {
        super(url);
        this.mToken = token;
    }

    @Override
    protected void doResponse(String content) throws Exception {
        // A null result leaves error and data unset; a non-null result whose getUserInfoBean() is
        // null sets the error and leaves data unset.
        UserInfoBeanResult result = mGson.fromJson(content, UserInfoBeanResult.class);
        if (result != null) {
            setError(result.getError());
            if (result.getUserInfoBean() != null) {
                setData(result.getUserInfoBean().getUser());
            }
        }
    }

    @Override
    public void setParam(List<Pair> params) {
        // The token is sent as a form field named access_token rather than as a header.
        mParams.add(new Pair("access_token", mToken));
    }
}
