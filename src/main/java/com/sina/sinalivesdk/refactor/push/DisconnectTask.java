/*
 * Timer task that runs after the runner's disconnect delay. It tells the connection listener, if
 * one is set, about a disconnect with code 12, then clears the runner's pending-task slot so
 * another disconnect can be scheduled.
 */
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.util.Logger;

import java.util.TimerTask;

final class DisconnectTask extends TimerTask {
    private SocketPushTaskRunner runner;

    DisconnectTask(SocketPushTaskRunner socketPushTaskRunner) {
        this.runner = socketPushTaskRunner;
    }

    @Override
    public final void run() {
        Logger.info("SocketPushTaskRunner", "onDisconnected triggered!!");
        if (this.runner.connListener != null) {
            this.runner.connListener.onDisconnected(12, "IO Exception");
        }
        this.runner.disconnectTask = null;
    }
}
