/*
 * Sends post data over a socket to a plain server address taken from the server config, and
 * reconnects when the device switches between wifi and other networks. When a send fails, it may
 * swap the address and then closes the socket. When a send succeeds, the socket stays open so the
 * reply can be read through getInputStream2.
 */
package com.sina.sinalivesdk.refactor.post;

import android.content.Context;

import com.sina.sinalivesdk.refactor.push.ByteFormatter.MessageFormatter;
import com.sina.sinalivesdk.refactor.services.DataSender;
import com.sina.sinalivesdk.refactor.services.DmSocket;
import com.sina.sinalivesdk.refactor.services.ServerAddress;
import com.sina.sinalivesdk.refactor.services.ServerConfig;
import com.sina.sinalivesdk.util.Logger;

import java.io.InputStream;

/**
 * Socket that writes post data to the server and exposes the stream to read the result from.
 */
public final class PostSocket extends DmSocket implements DataSender {

    private static final String TAG = "DMPostSocket";

    private boolean onWifi = false;
    /**
     * Address used for the next send. It is chosen lazily and replaced after results 1 and 5.
     */
    private ServerAddress connection;

    public PostSocket(Context context) {
        super(context);
    }

    @Override
    public int send(byte[] data, long timeoutInMills) {
        if (data == null || data.length == 0)
            return 6;

        boolean currentOnWifi = MessageFormatter.isWifi(context);
        Logger.info(TAG, "Dispatcher, current network is " + (currentOnWifi ? "" : "not ") + "wifi");

        // Reconnect when the network type changes
        if (currentOnWifi != onWifi) {
            // For example, moving from wifi to cellular closes the socket and drops the address,
            // so a fresh one is fetched below.
            onWifi = currentOnWifi;
            close();
            connection = null;
        }

        if (connection == null)
            connection = ServerConfig.getInstance().getPlainServer();

        int result = super.send(data, connection, timeoutInMills);
        switch (result) {
            case 0:
                // Success returns before close, leaving the socket open so the reply can be read.
                return 0;

            case 1:
                connection = ServerConfig.getInstance().getPlainServer();
                result = 1;
                break;

            case 5:
                // Result 5 also closes the failed address before replacing it.
                connection.close();
                connection = ServerConfig.getInstance().getPlainServer();
                result = 5;
                break;

            default:
                break;
        }

        // Every non-zero result ends with the socket closed.
        close();

        return result;
    }

    @Override
    public InputStream getInputStream2() {
        return super.getInputStream();
    }

    @Override
    public void close2() {
        super.close();
    }
}
