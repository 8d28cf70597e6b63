/*
 * GET action on /goform/Wifiwlan that sends the SSID and password given at construction as the
 * wlanssid and wlanpasswd parameters, and stores the raw response string unparsed through setData.
 */
package com.evralix.gduclient.wifi;

import android.util.Pair;

import java.util.List;

public class ConnectAPAction extends BaseAPAndSTAAction {
    private static final String WIFI_WLAN_URL = "/goform/Wifiwlan";
    private String mWlanssid;
    private String mWlanpasswd;
    public ConnectAPAction(String wlanssid, String wlanpasswd) {
        super(WIFI_WLAN_URL);
        mWlanssid = wlanssid;
        mWlanpasswd = wlanpasswd;
    }

    @Override
    protected void doResponse(String jsonString) throws Exception {
        setData(jsonString);
    }

    @Override
    public void setParam(List<Pair> paramList) {
        mParams.add(new Pair("wlanssid", mWlanssid));
        mParams.add(new Pair("wlanpasswd", mWlanpasswd));
    }

}
