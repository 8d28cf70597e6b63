/*
 * Sends one request payload through the socket base class to a secure server taken from the shared
 * server config. It remembers whether the device was on wifi at the last send, and a change drops
 * both the connection and the chosen server. After a send, result 0 returns with the connection
 * left open. Result 5 marks the server as failed and fetches another, result 1 fetches a server
 * again, and every non-zero result closes the connection. The stream and close overrides pass
 * straight through to the base socket under the sender interface's names.
 */
package com.sina.sinalivesdk.refactor.push;

import android.content.Context;

import com.sina.sinalivesdk.refactor.push.util.MessageFormatter;
import com.sina.sinalivesdk.refactor.services.DataSender;
import com.sina.sinalivesdk.refactor.services.DmSocket;
import com.sina.sinalivesdk.refactor.services.ServerAddress;
import com.sina.sinalivesdk.refactor.services.ServerConfig;
import com.sina.sinalivesdk.util.Logger;

import java.io.InputStream;

public final class PostSocket extends DmSocket implements DataSender {
    private ServerAddress serverAddress;
    private boolean isWifi;

    public PostSocket(Context context) {
        super(context);
    }

    @Override
    public final int send(byte[] data, long timeout) {
        // An empty or null payload returns code 6 before any network check or connection work.
        if (data == null || data.length == 0) {
            return 6;
        }
        boolean isWifiNetwork = MessageFormatter.isWifiNetwork(this.context);
        Logger.debug("DMPostSocket", "Dispatcher, current network is " + (isWifiNetwork ? "" : "not ") + "wifi");
        // A network type change invalidates the current connection and server choice.
        if (isWifiNetwork != this.isWifi) {
            this.isWifi = isWifiNetwork;
            close();
            this.serverAddress = null;
        }
        if (this.serverAddress == null) {
            this.serverAddress = ServerConfig.getInstance().getSecureServer();
        }
        int send = send(data, this.serverAddress, timeout);
        if (send == 0) {
            return 0;
        }
        if (send != 1) {
            if (send != 5) {
                if (send == 100) {
                    send = 100;
                }
            } else {
                this.serverAddress.markFailed();
                this.serverAddress = ServerConfig.getInstance().getSecureServer();
            }
            close();
            return send;
        }
        this.serverAddress = ServerConfig.getInstance().getSecureServer();
        close();
        return send;
    }

    @Override
    public final InputStream getInputStream2() {
        return super.getInputStream();
    }

    @Override
    public final void close2() {
        super.close();
    }
}
