/*
 * Posts an email address and a language code to the URL given at construction, adding them to the
 * inherited parameter list as pairs named email and lang, in that order.
 */
package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.BasePostAction;

import java.util.List;

public class CheckEmailAction extends BasePostAction {

    private String mEmail;
    private String mLang;

    public CheckEmailAction(String url, String email, String lang) {
        super(url);
        this.mEmail = email;
        this.mLang = lang;
    }

    @Override
    public void setParam(List<Pair> params) {
        mParams.add(new Pair("email", mEmail));
        mParams.add(new Pair("lang", mLang));
    }

    @Override
    protected void doResponse(String content) throws Exception {

    }
}
