// Stands in for the Weibo live IM SDK's socket maker (com.sina.sinalivesdk.manager.SocketManager).
// Kind: plain stand-in: this build has no live server, so every connection attempt fails as without network.
package com.sina.sinalivesdk.manager;

import android.content.Context;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

import javax.net.ssl.TrustManager;

public class SocketManager {
    private static final SocketManager INSTANCE = new SocketManager();

    public static SocketManager instance() {
        return INSTANCE;
    }

    /** trustManagers non-null asks for an SSL socket; timeout is the connect timeout in ms. */
    public Socket getSinaLiveSdkSocket(Context context, String host, int port, TrustManager[] trustManagers, int timeout)
            throws IOException {
        throw new ConnectException("Network is unreachable: " + host + ":" + port);
    }
}
