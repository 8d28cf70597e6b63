// Stands in for the Weibo live IM SDK's push request helper (same package as PushEngine; not in this tree).
// Kind: plain stand-in for the push server: there is none in this build, so a heartbeat is answered with a
// network error.
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.interfaces.WBIMLiveValueCallBack;
import com.sina.sinalivesdk.request.HeartBeatRequest;

final class PushRequestHelper {
    static final int ERROR_NETWORK = 12;

    private PushRequestHelper() {
    }

    static void sendHeartBeatMessage(HeartBeatRequest request, WBIMLiveValueCallBack callback) {
        callback.onError(ERROR_NETWORK, "network unavailable", null);
    }
}
