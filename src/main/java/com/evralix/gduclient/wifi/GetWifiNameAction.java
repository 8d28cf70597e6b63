/*
 * GET action on /goform/Wifissid that sends no parameters, logs the response under the tag "test",
 * and stores the raw JSON string unparsed through setData for the caller.
 */
package com.evralix.gduclient.wifi;

import android.util.Log;
import android.util.Pair;

import java.util.List;

public class GetWifiNameAction extends BaseAPAndSTAAction {
    private static final String UPDATE_WIFI_NAME_URL = "/goform/Wifissid";


    public GetWifiNameAction() {
        super(UPDATE_WIFI_NAME_URL);
    }

    @Override
    protected void doResponse(String jsonString) throws Exception {
        Log.d("test" ,"test response: "+jsonString);
        setData(jsonString);
    }

    @Override
    public void setParam(List<Pair> paramList) {
    }
}
