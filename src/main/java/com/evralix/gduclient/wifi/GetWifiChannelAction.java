/*
 * GET action on /goform/WifiChannel that sends no parameters, logs the response under the tag
 * "test", and stores the raw JSON string unparsed through setData for the caller.
 */
package com.evralix.gduclient.wifi;

import android.util.Log;
import android.util.Pair;

import java.util.List;

public class GetWifiChannelAction extends BaseAPAndSTAAction {
    private static String GET_WIFI_CHANNEL_URL = "/goform/WifiChannel";

    public GetWifiChannelAction() {
        super(GET_WIFI_CHANNEL_URL);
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
