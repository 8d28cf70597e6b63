// Stands in for the Weibo live IM SDK's push message factory (com.sina.sinalivesdk.refactor.push.message.MessageFormatter;
// not in this tree; a different class from push.util.MessageFormatter, which formats bytes for logs).
// Kind: working replacement: makes the ResponseMessage of a parsed push and describes a packet for logs.
package com.sina.sinalivesdk.refactor.push.message;

import com.sina.sinalivesdk.refactor.messages.ResponseHeader;
import com.sina.sinalivesdk.refactor.push.PushEngine;
import com.sina.sinalivesdk.refactor.services.IAuthProvider;

import java.util.HashMap;

public final class MessageFormatter {
    private MessageFormatter() {
    }

    /** acked: the packet was acknowledged to the server (it did not carry flag 0x40). */
    public static ResponseMessage create(IAuthProvider auth, PushEngine engine, ResponseHeader header,
                                         HashMap<Integer, Object> body, boolean acked) {
        return new ResponseMessage(engine, header, body, acked);
    }

    /** Size and hex preview (first 64 bytes) of a packet. */
    public static String describe(byte[] data) {
        return (data == null ? 0 : data.length) + " bytes: "
                + com.sina.sinalivesdk.refactor.push.util.MessageFormatter.preview(data, 64);
    }
}
