// Stands in for the Weibo live IM SDK's protobuf error (com.sina.sinalivesdk.protobuf), which no registry serves.
// Kind: working replacement: thrown when a coded stream is truncated or malformed.
package com.sina.sinalivesdk.protobuf;

import java.io.IOException;

public class ProtocolBufferException extends IOException {
    private static final long serialVersionUID = 1L;

    public ProtocolBufferException(String message) {
        super(message);
    }
}
