/*
 * Refreshes the push server address list with a dispatch request for the current room once the
 * sync interval has lapsed, then tries each address in turn through the engine's session
 * connection. The result tells the push engine what to do next: 8 when a socket connects, 11 to
 * retry when there are no addresses, and 5 after repeated empty lists or when every address fails.
 * syncPermit starts with one permit, so the first sync does not block, but a later one waits until
 * that permit is released.
 */
package com.sina.sinalivesdk.refactor.push;

import android.text.TextUtils;

import com.sina.sinalivesdk.manager.DispatchManager;
import com.sina.sinalivesdk.refactor.services.ServerAddress;
import com.sina.sinalivesdk.request.DispathRequest;
import com.sina.sinalivesdk.util.Constants;
import com.sina.sinalivesdk.util.Logger;

import java.util.concurrent.Semaphore;

public final class ConnectState implements PushState {
    private PushEngine pushContext;
    int addressCount = 1;
    String[] addresses = new String[0];
    private PushConnection connection = null;
    long lastSyncTime = 0L;
    long expiryMillis = 0L;
    Semaphore syncPermit;
    private int failCount = 0;

    @Override
    public final int execute() {
        // With expiryMillis at 0, every call syncs; the constructor sets lastSyncTime, so the
        // first call also syncs.
        if (System.currentTimeMillis() >= this.lastSyncTime + this.expiryMillis) {
            Logger.debug("PushConnectState", "need to syncAddress");
            if (TextUtils.isEmpty(Constants.CURRENT_ROOM_ID)) {
                Logger.warn("PushConnectState", "roomID = null, can not sync address!!");
            } else {
                DispathRequest dispathRequest = new DispathRequest();
                dispathRequest.setRoom_id(Constants.CURRENT_ROOM_ID);
                DispatchManager.instance().sendDispath(dispathRequest, new SyncAddressCallback(this));
                // A permit is taken only for a sent request, whose callback gives it back.
                try {
                    this.syncPermit.acquire();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // failCount counts only calls that find the list empty. From 0, five calls each return 11
        // and raise it to 5; the sixth empty call resets it and returns 5.
        if ((this.addresses.length > 0) || (failCount >= 5)) {
            if (this.addresses.length <= 0) {
                failCount = 0;
                return 5;
            }
        } else {
            failCount ++;
            return 11;
        }

        // The loop runs addressCount times, not addresses.length. An index past the array throws
        // and is caught like a failed connect, and a count of 0 falls through to 11.
        for (int i = 0; i < this.addressCount; ++i) {
            try {
                String[] hosts = this.addresses[i].split(":");
                String exception = "Address parsing error";
                // Each entry must be exactly "host:port", such as "host:443". Any other shape
                // takes the error path.
                if (hosts.length == 2) {
                    String hostname = hosts[0];
                    int port = Integer.valueOf(hosts[1]);
                    Logger.debug("PushConnectState", "Establist Socket: " + hostname + ":" + port);
                    ServerAddress address = new ServerAddress(hostname, port, 1);
                    this.connection.connect(address);
                    Logger.debug("PushConnectState", "return connect success");
                    return 8;
                }

                Logger.warn("PushConnectState", exception);
                Exception error = new Exception(exception);
                throw error;
            } catch (Exception ex) {
                Logger.warn("PushConnectState", "Socket Connect Failed, retry time = " + this.addressCount + ", i = " + i);

                // Only a failure on the last index returns 5; earlier failures move on to the next
                // address.
                if (i >= this.addressCount - 1) {
                    Logger.debug("PushConnectState", "return connect failed");
                    return 5;
                }
            }
        }

        return 11;
    }

    public ConnectState(PushEngine pushContext) {
        this.pushContext = pushContext;
        this.connection = this.pushContext.getSessionManager();
        this.lastSyncTime = System.currentTimeMillis();
        this.syncPermit = new Semaphore(1);
    }
}
