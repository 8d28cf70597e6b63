package com.evralix.drone;

import java.util.List;

/**
 * The remote's Wi-Fi scan as its JSON "result" holds it: the network names and, at the same
 * index, their signal strengths.
 */
public class WifiResult {

    private List<String> wifi;
    private List<String> signal;

    public List<String> getWifi() {
        return wifi;
    }

    public List<String> getSignal() {
        return signal;
    }
}
