// Stands in for the Weibo live IM SDK's push engine's network listener (same package as PushEngine; not in this tree).
// Kind: working replacement: a connected push restarts when the network comes back as another type.
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.util.Logger;

final class PushNetworkListener implements NetworkListener {
    private final PushEngine engine;

    PushNetworkListener(PushEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onNetworkTypeChanged(int oldType, int newType) {
        Logger.info("DMPushEngine", "network type " + oldType + " -> " + newType);
        if (newType != -1 && engine.isConnected()) {
            engine.onConnectionLost();
        }
    }
}
