/*
 * Owns the current PushSocket and serializes writes and shutdown on one lock. connect replaces the
 * socket, send writes a message's buffer through it, and close shuts it and clears the field. read
 * pulls the next length-prefixed packet for the reading loop.
 */
package com.sina.sinalivesdk.refactor.push;

import android.content.Context;

import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.refactor.services.ServerAddress;
import com.sina.sinalivesdk.util.Logger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class PushConnection {
    private final Lock lock;
    private PushSocket socket;
    private Context context;
    {
        lock = new ReentrantLock();
        socket = null;
        context = null;
    }

    public PushConnection(Context context) {
        this.context = context;
    }

    public final int send(PostData msg) {
        // With no socket the send fails with 1 without taking the lock.
        if (this.socket == null) {
            return 1;
        }

        lock.lock();
        try {
            byte[] bytes = msg.getBuffer();

            return this.socket.send(bytes, msg.tid);
        } finally {
            lock.unlock();
        }
    }

    public final void connect(ServerAddress address) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        this.socket = new PushSocket(this.context, address);
    }

    public final void close(boolean paramBoolean) {
        lock.lock();
        try {
            if (this.socket != null) {
                Logger.info("PushConnection", this + " close sender.");
                this.socket.close();
                this.socket = null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Not guarded by the lock, so reading can go on while another thread sends; a null input
     * stream surfaces as an IOException.
     */
    public final byte[] read() throws IOException {
        if (this.socket.getInputStream() == null) {
            throw new IOException();
        }

        return this.socket.readPacket();
    }
}
