// Stands in for the Weibo live IM SDK's network change listener (same package as NetworkStateMonitor; not in this tree).
// Kind: working replacement (an interface). Types are ConnectivityManager types, -1 for no network.
package com.sina.sinalivesdk.refactor.push;

interface NetworkListener {
    void onNetworkTypeChanged(int oldType, int newType);
}
