/*
 * Sends the same fields as LoginAction plus a lang value, seven pairs in all, to the URL given at
 * construction. The reply goes through the same LoginResult mapping onto the action's error and
 * data.
 */
package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.BasePostAction;
import com.evralix.mini.GduUser;
import com.evralix.mini.LoginResult;

import java.util.List;

public class RegisterByEmailAction extends BasePostAction {

    private GduUser mGduUser;

    public RegisterByEmailAction(String url, GduUser user) {
        super(url);
        this.mGduUser = user;
    }

    @Override
    public void setParam(List<Pair> params) {
        mParams.add(new Pair("email", mGduUser.getEmail()));
        mParams.add(new Pair("password", mGduUser.getPassword()));
        mParams.add(new Pair("project", mGduUser.getProject()));
        mParams.add(new Pair("lang", mGduUser.getLang()));
        mParams.add(new Pair("os", mGduUser.getOs()));
        mParams.add(new Pair("version", mGduUser.getVersion()));
        mParams.add(new Pair("installation_id", mGduUser.getInstallation_id()));
    }

    @Override
    protected void doResponse(String content) {
        LoginResult result = mGson.fromJson(content, LoginResult.class);
        if (result != null) {
            setError(result.getError());
            setData(result.getData());
        }
    }
}
