/*
 * Sends the disconnect value to the controller's WifiDisconnect page and passes the raw answer
 * back as the result.
 */
package com.evralix.gduclient.wifi;

import android.util.Pair;

import java.util.List;

/**
 * Makes the remote controller's Wi-Fi module leave the access point it joined (the value "1"
 * asks for it).
 */
public class DisConnectAPAction extends BaseAPAndSTAAction {
    private static final String URL = "/goform/WifiDisconnect";
    private String mDisconnect;

    public DisConnectAPAction(String disconnect) {
        super(URL);
        mDisconnect = disconnect;
    }

    @Override
    protected void doResponse(String jsonString) throws Exception {
        // The raw JSON answer is the result; the caller parses it.
        setData(jsonString);
    }

    @Override
    public void setParam(List<Pair> paramList) {
        // Goes into mParams, the list run passes in. encodeParams sends a null value as
        // "disconnect=".
        mParams.add(new Pair("disconnect", mDisconnect));
    }
}
