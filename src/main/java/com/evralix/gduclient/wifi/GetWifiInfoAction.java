/*
 * Requests the controller's WifiScan page with no parameters and hands back the unparsed answer.
 * The caller reads the outer JSON object and then parses its "result" string again.
 */
package com.evralix.gduclient.wifi;

import android.util.Pair;

import java.util.List;

/**
 * Asks the remote controller for the Wi-Fi networks it sees. The answer is a JSON object whose
 * "result" string holds {"wifi":[ssid, ..],"signal":[rssi, ..]}.
 */
public class GetWifiInfoAction extends BaseAPAndSTAAction {
    private static final String URL = "/goform/WifiScan";

    public GetWifiInfoAction() {
        super(URL);
    }

    @Override
    protected void doResponse(String jsonString) throws Exception {
        // The raw JSON answer is the result; the caller parses it.
        setData(jsonString);
    }

    @Override
    public void setParam(List<Pair> paramList) {
    }
}
