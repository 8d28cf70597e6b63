/*
 * Opens a socket to a server address, plain for type 1 and SSL for type 2, after checking the
 * type, host and port. For SSL it builds trust managers from the platform's default trust store,
 * then hands them with the host and port to SocketManager, which creates the socket.
 */
package com.sina.sinalivesdk.refactor.post;

import android.content.Context;
import android.text.TextUtils;

import com.sina.sinalivesdk.manager.SocketManager;
import com.sina.sinalivesdk.refactor.services.ServerAddress;
import com.sina.sinalivesdk.util.Logger;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * socket factory.
 */
public final class PostSocketFactory {
    /**
     * Gives each connect call an index so that its two log lines can be matched.
     */
    private static int callerIndex = 0;
    public static Socket connect(Context context,ServerAddress address)throws IOException,KeyManagementException,NoSuchAlgorithmException{
        int index = callerIndex++;
        int hostAddr = address.getType();
        String  host = address.getHost();
        int     port = address.getPort();

        // 1: plain socket, 2: ssl socket
        if(hostAddr != 1 &&  hostAddr != 2){
            throw new IllegalArgumentException("invalid host:" + address);
        }
        // An empty host or port 0 is rejected the same way as an unknown type.
        if(TextUtils.isEmpty(host) || port == 0){
            throw new IllegalArgumentException("invalid host:" + address);
        }
        Logger.debug("SocketFactory","caller index " + index + " trying to connect to " + address);
        boolean ssl = hostAddr == 2;
        TrustManagerFactory factory = null;
        if(ssl){
            try {
                String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                factory = TrustManagerFactory.getInstance(defaultAlgorithm);
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore)null);
            } catch (Exception e) {
                Logger.debug("SocketFactory",address + " init ssl socket error.",e);
                // This failure returns null instead of throwing, so callers must handle a null
                // socket.
                return null;
            }

        }

        // Plain sockets pass null trust managers.
        TrustManager[] managers = ssl ? factory.getTrustManagers() : null;

        Socket socket = SocketManager.instance().getSinaLiveSdkSocket(context, host, port, managers, 10000);
        Logger.debug("SocketFactory", "caller index " + index + " got socket:" + socket);
        return socket;
    }
}
