/*
 * Sends a channel number to the controller's WifiChannel page and returns the raw answer as the
 * result.
 */
package com.evralix.gduclient.wifi;

import android.util.Pair;

import java.util.List;

/**
 * Sets the remote controller's Wi-Fi channel (the GET of the same page reads it).
 */
public class SetWifiChannelAction extends BaseAPAndSTAAction {
    private static final String URL = "/goform/WifiChannel";
    private int mChannel;

    public SetWifiChannelAction(int channel) {
        super(URL);
        mChannel = channel;
    }

    @Override
    protected void doResponse(String jsonString) throws Exception {
        // The raw JSON answer is the result; the caller parses it.
        setData(jsonString);
    }

    @Override
    public void setParam(List<Pair> paramList) {
        // Sent as decimal text, so channel 6 becomes "channel=6". The value is not range-checked
        // here.
        mParams.add(new Pair("channel", String.valueOf(mChannel)));
    }
}
