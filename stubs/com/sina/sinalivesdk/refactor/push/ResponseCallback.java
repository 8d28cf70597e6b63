// Stands in for the Weibo live IM SDK's push response callback (same package as PushEngine, which implements it; not in this tree).
// Kind: working replacement (an interface).
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.refactor.messages.ResponseHeader;

import java.util.HashMap;

interface ResponseCallback {
    /** A response to a request sent on the push connection (header.requestTid() > 0). */
    void onResponse(int code, ResponseHeader header, HashMap<Integer, Object> body);

    void onConnectionLost();
}
