// Stands in for the Weibo live IM SDK's holder of the NetworkStateMonitor singleton (same package; not in this tree).
// Kind: working replacement (lazy holder idiom).
package com.sina.sinalivesdk.refactor.push;

final class NetworkMonitorHolder {
    static final NetworkStateMonitor INSTANCE = new NetworkStateMonitor();

    private NetworkMonitorHolder() {
    }
}
