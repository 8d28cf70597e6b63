// Stands in for the Weibo live IM SDK's one-shot socket connect listener (com.sina.sinalivesdk.interfaces).
// Kind: working replacement (the callback interface its push runner calls).
package com.sina.sinalivesdk.interfaces;

public interface WBIMLiveSocketConetListener {
    void onConnectSuccess();

    void onConnectFail(String desc);
}
