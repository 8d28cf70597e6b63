/*
 * Keeps the GduUser passed at construction in a POST action that adds no request parameters. Its
 * response handler parses the body into an Action with the shared Gson instance.
 */
package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.Action;
import com.evralix.gduclient.base.BasePostAction;
import com.evralix.mini.GduUser;

import java.util.List;

public class RegisterByPhoneAction extends BasePostAction {
    private GduUser mGduUser;

    public RegisterByPhoneAction(String url, GduUser user) {
        super(url);
        this.mGduUser = user;
    }

    @Override
    protected void doResponse(String content) {
        Action action = mGson.fromJson(content, Action.class);
    }

    @Override
    public void setParam(List<Pair> params) {

    }

}
