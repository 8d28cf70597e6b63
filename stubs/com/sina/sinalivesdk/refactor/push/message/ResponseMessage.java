// Stands in for the Weibo live IM SDK's parsed push message (com.sina.sinalivesdk.refactor.push.message.ResponseMessage; not in this
// tree).
// Kind: working replacement: dispatch() hands a response to a request to the push engine's onResponse; a push the
// server sent on its own (request tid 0) has no receiver in this part of the SDK and is logged.
package com.sina.sinalivesdk.refactor.push.message;

import com.sina.sinalivesdk.refactor.messages.ResponseHeader;
import com.sina.sinalivesdk.refactor.push.PushEngine;
import com.sina.sinalivesdk.util.Logger;

import java.util.HashMap;

public final class ResponseMessage {
    private final PushEngine engine;
    private final ResponseHeader header;
    private final HashMap<Integer, Object> body;
    private final boolean acked;

    ResponseMessage(PushEngine engine, ResponseHeader header, HashMap<Integer, Object> body, boolean acked) {
        this.engine = engine;
        this.header = header;
        this.body = body;
        this.acked = acked;
    }

    public ResponseHeader getHeader() {
        return header;
    }

    public void dispatch() {
        if (header.requestTid() > 0) {
            engine.onResponse(0, header, body);
        } else {
            Logger.info("ResponseMessage", "push " + header + (acked ? " (acked)" : "") + ", fields=" + body.keySet());
        }
    }
}
