/*
 * A POST action built from a URL alone; it adds no request parameters and reads nothing from the
 * response body.
 */
package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.BasePostAction;

import java.util.List;

public class GetVerifyCodeAction extends BasePostAction {


    public GetVerifyCodeAction(String url) {
        super(url);
    }

    @Override
    protected void doResponse(String content) throws Exception {

    }

    @Override
    public void setParam(List<Pair> params) {

    }

}
