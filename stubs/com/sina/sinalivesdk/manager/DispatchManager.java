// Stands in for the Weibo live IM SDK's dispatch client (com.sina.sinalivesdk.manager.DispatchManager).
// Kind: plain stand-in: there is no dispatch server in this build, so each request is answered with a network error.
package com.sina.sinalivesdk.manager;

import com.sina.sinalivesdk.interfaces.WBIMLiveValueCallBack;
import com.sina.sinalivesdk.request.DispathRequest;

public class DispatchManager {
    /** Error code of a request that could not reach the server. */
    public static final int ERROR_NETWORK = 12;

    private static final DispatchManager INSTANCE = new DispatchManager();

    public static DispatchManager instance() {
        return INSTANCE;
    }

    public void sendDispath(DispathRequest request, WBIMLiveValueCallBack callback) {
        if (callback != null) {
            callback.onError(ERROR_NETWORK, "network unavailable", null);
        }
    }
}
