/*
 * Sends a user's email, password and client details in a POST request and maps the JSON reply onto
 * the action's error and data. setParam copies six GduUser fields into the inherited parameter
 * list, and doResponse parses the body into a LoginResult with the shared Gson instance.
 */
package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.BasePostAction;
import com.evralix.mini.GduUser;
import com.evralix.mini.LoginResult;

import java.util.List;

public class LoginAction extends BasePostAction {

    private GduUser mGduUser;

    public LoginAction(String url, GduUser mGduUser) {
        super(url);
        this.mGduUser = mGduUser;
    }

    @Override
    protected void doResponse(String content) throws Exception {
        LoginResult result = mGson.fromJson(content, LoginResult.class);
        // A null parse result leaves error and data unset; otherwise both are copied, even when
        // either is null.
        if (result != null) {
            setError(result.getError());
            setData(result.getData());
        }
    }

    @Override
    public void setParam(List<Pair> params) {
        mParams.add(new Pair("email", mGduUser.getEmail()));
        mParams.add(new Pair("password", mGduUser.getPassword()));
        mParams.add(new Pair("project", mGduUser.getProject()));
        mParams.add(new Pair("os", mGduUser.getOs()));
        mParams.add(new Pair("version", mGduUser.getVersion()));
        mParams.add(new Pair("installation_id", mGduUser.getInstallation_id()));

    }

}
