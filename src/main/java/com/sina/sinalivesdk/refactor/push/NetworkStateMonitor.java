/*
 * Tracks the device's active network type through a connectivity broadcast receiver and keeps a
 * list of listeners. register must run before unregister, because it stores the Context that
 * unregister uses and registers receiver for CONNECTIVITY_ACTION. It also reads the current type
 * at once, so networkType holds a value before any broadcast arrives.
 */
package com.sina.sinalivesdk.refactor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public final class NetworkStateMonitor {
    final ArrayList<NetworkListener> listeners;
    private Context context;
    private final BroadcastReceiver receiver;
    int networkType;
    ConnectivityManager connectivityManager;
    {
        listeners = new ArrayList<>(5);
        receiver = new NetworkMonitorReceiver(this);
    }

    public NetworkStateMonitor() {
    }

    public final void register(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        updateNetworkType(connectivityManager);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Returns the single instance held by NetworkMonitorHolder.
     */
    public static NetworkStateMonitor getInstance() {
        return NetworkMonitorHolder.INSTANCE;
    }

    void updateNetworkType(ConnectivityManager connectivityManager) {
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // -1 stands for no active network, because getActiveNetworkInfo returned null.
        this.networkType = ((ni != null) ? ni.getType(): -1);
    }

    public final void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    public final void unregister() {
        context.unregisterReceiver(receiver);
    }

    public final void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }
}
