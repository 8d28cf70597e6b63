/*
 * Loop body of the push runner. While the runner is running, it executes the engine's current
 * state and reacts to the returned code. Code 8 moves the engine to the data state and notifies
 * the listeners. Code 5 reports a connect failure and stops the runner, and code 12 stops it and
 * schedules a delayed disconnect report. Code 11 waits one second, while 9 and 21 are only logged.
 * Any exception, including an interruption during that sleep, ends the loop.
 */
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.util.Logger;

final class SocketPushThread extends Thread {
    private SocketPushTaskRunner runner;

    public SocketPushThread(SocketPushTaskRunner socketPushTaskRunner, String threadName) {
        super(threadName);
        this.runner = socketPushTaskRunner;
    }

    @Override
    public final void run() {
        String noAddressMessage = "no address yet, sleep for a while";
        try {
            while (this.runner.isRunning()) {
                Logger.debug("SocketPushTaskRunner", "SocketPushTaskThread mIsRunning" + this.runner.running);
                if (this.runner.engine != null) {
                    int resultCode = this.runner.engine.currentState.execute();
                    Logger.info("SocketPushTaskRunner", "request result = " + resultCode + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    if (resultCode == 8) {
                        if (this.runner.engine.currentState != null) {
                            this.runner.engine.currentState = this.runner.engine.dataState;
                            Logger.info("SocketPushTaskRunner", "SocketPushTaskThread status: running. state" + this.runner.engine.currentState.getClass().getSimpleName());
                            if (this.runner.engine.currentState.equals(this.runner.engine.dataState)) {
                                if (this.runner.connListener != null) {
                                    this.runner.connListener.onConnected();
                                }
                                if (this.runner.socketConnectListener != null) {
                                    this.runner.socketConnectListener.onConnectSuccess();
                                    // The socket-connect listener is cleared after use, so its
                                    // callback fires for the first success or failure only; later
                                    // reconnects notify only the connection listener.
                                    this.runner.socketConnectListener = null;
                                }
                                Logger.info("SocketPushTaskRunner", "SocketPushTaskThread status: running. state is Datastate set attempts=0");
                            }
                        }
                    } else if (resultCode == 5) {
                        Logger.error("SocketPushTaskRunner", "SocketPushTaskRunner: connect failed");
                        if (this.runner.socketConnectListener != null) {
                            this.runner.socketConnectListener.onConnectFail("Connect Failed");
                            this.runner.socketConnectListener = null;
                        }
                        // stop clears running and resets the engine to the connect state, so the
                        // loop exits on its next check.
                        this.runner.stop();
                    } else if (resultCode == 12) {
                        Logger.error("SocketPushTaskRunner", "SocketPushTaskRunner: IO Exception");
                        // The runner is already stopped when the report fires three seconds later.
                        // The task is scheduled only when a connection listener exists, since that
                        // listener is the only one it notifies.
                        this.runner.stop();
                        if (this.runner.connListener != null) {
                            this.runner.scheduleDisconnect();
                        }
                    } else if (resultCode == 9) {
                        Logger.error("SocketPushTaskRunner", "no user when receive msg");
                    } else if (resultCode == 21) {
                        Logger.error("SocketPushTaskRunner", "error when parsing push data");
                    } else if (resultCode == 11) {
                        // If stop interrupts the thread during this sleep, the sleep throws and
                        // the catch below ends the loop.
                        Thread.sleep(1000L);
                        Logger.error("SocketPushTaskRunner", noAddressMessage);
                    } else {
                        // Any other code, such as 10, loops straight back to execute the current
                        // state with no pause.
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("SocketPushTaskRunner", "PushTaskRunner ex: " + e.toString());
        } finally {
            Logger.debug("SocketPushTaskRunner", "resetThreadStatus");
            // Always runs, so isRunning turns false and a later start can create a fresh thread,
            // even after an exception; a newer thread that has already replaced this one is left alone.
            if (this.runner.thread == this || this.runner.thread == null) {
                this.runner.running = false;
                this.runner.busy = false;
                this.runner.thread = null;
            }
        }
    }
}
