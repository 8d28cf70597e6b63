/*
 * Sends a country code to the controller's WifiCountry page and returns the unparsed answer.
 */
package com.evralix.gduclient.wifi;

import android.util.Pair;

import java.util.List;

/**
 * Sets the country code (upper case, e.g. "US") that decides the remote controller's allowed
 * Wi-Fi channels.
 */
public class SetWifiCountryAction extends BaseAPAndSTAAction {
    private static final String URL = "/goform/WifiCountry";
    private String mCountry;

    public SetWifiCountryAction(String country) {
        super(URL);
        mCountry = country;
    }

    @Override
    protected void doResponse(String jsonString) throws Exception {
        // The raw JSON answer is the result; the caller parses it.
        setData(jsonString);
    }

    @Override
    public void setParam(List<Pair> paramList) {
        // Sent exactly as given, e.g. "country=US". The case is not changed here, so the caller
        // must pass upper case.
        mParams.add(new Pair("country", mCountry));
    }
}
