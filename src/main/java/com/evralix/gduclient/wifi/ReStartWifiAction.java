/*
 * Calls the controller's WifiRestart page with no parameters and returns its answer unparsed, so
 * the caller decides from that body whether the restart was accepted.
 */
package com.evralix.gduclient.wifi;

import android.util.Pair;

import java.util.List;

/**
 * Restarts the remote controller's Wi-Fi module so that a new match or unmatch takes effect.
 */
public class ReStartWifiAction extends BaseAPAndSTAAction {
    private static final String URL = "/goform/WifiRestart";

    public ReStartWifiAction() {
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
