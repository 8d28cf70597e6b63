// Stands in for the Weibo live IM SDK's socket sender interface (com.sina.sinalivesdk.refactor.services.DataSender).
// Kind: working replacement (an interface). Both PostSockets implement it: getInputStream()/close() come from
// DmSocket, getInputStream2()/close2() are their own forwarding names (DmSocket's are final).
package com.sina.sinalivesdk.refactor.services;

import java.io.InputStream;

public interface DataSender {
    /** Returns 0 when sent, 1 when writing failed, 5 when no connection, 6 for no data. */
    int send(byte[] data, long tid);

    InputStream getInputStream();

    void close();

    InputStream getInputStream2();

    void close2();
}
