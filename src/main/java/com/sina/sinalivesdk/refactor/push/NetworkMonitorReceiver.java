/*
 * Built around a NetworkStateMonitor: it reads the monitor's fields and calls its
 * updateNetworkType directly. Each connectivity broadcast refreshes the monitor's stored type, and
 * the listeners get the old and new type in the order the monitor holds them.
 */
package com.sina.sinalivesdk.refactor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

/**
 * Forwards connectivity broadcasts to the monitor and tells its listeners only when the network
 * type actually changed.
 */
class NetworkMonitorReceiver extends BroadcastReceiver {
    private NetworkStateMonitor monitor;

    NetworkMonitorReceiver(NetworkStateMonitor networkStateMonitor) {
        this.monitor = networkStateMonitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so the stored type is refreshed only on connectivity
        // broadcasts.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // Read the old type before updating, otherwise the comparison below would always see
            // the new value.
            int previousType = this.monitor.networkType;
            this.monitor.updateNetworkType(this.monitor.connectivityManager);
            // A broadcast that leaves the type unchanged, such as a second one for the same
            // network, reaches no listener.
            if (previousType != this.monitor.networkType) {
                for (Iterator iterator = this.monitor.listeners.iterator(); iterator.hasNext();) {
                    NetworkListener listener = (NetworkListener) iterator.next();
                    listener.onNetworkTypeChanged(previousType, this.monitor.networkType);
                }
            }
        }
    }
}
