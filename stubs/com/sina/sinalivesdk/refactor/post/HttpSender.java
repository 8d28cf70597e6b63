// Stands in for the Weibo live IM SDK's HTTP sender (same package as PostConnection; not in this tree).
// Kind: plain stand-in: this build has no live server, so a send fails as without network.
package com.sina.sinalivesdk.refactor.post;

import com.sina.sinalivesdk.refactor.messages.PostMessage;
import com.sina.sinalivesdk.refactor.services.ServerAddress;

import java.io.IOException;
import java.net.ConnectException;

final class HttpSender {
    private final ServerAddress address;

    HttpSender(ServerAddress address) {
        this.address = address;
    }

    /** The response text, or null for an empty response. */
    String send(PostMessage request) throws IOException {
        throw new ConnectException("Network is unreachable: " + address);
    }

    void close() {
    }
}
