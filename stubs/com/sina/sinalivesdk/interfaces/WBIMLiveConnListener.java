// Stands in for the Weibo live IM SDK's connection listener (com.sina.sinalivesdk.interfaces), which no registry serves.
// Kind: working replacement (the callback interface its push runner calls).
package com.sina.sinalivesdk.interfaces;

public interface WBIMLiveConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);
}
