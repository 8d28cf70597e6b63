/*
 * Owns the background thread that runs the engine's connection state machine, plus a timer that
 * reports disconnects after a delay. start puts the engine in the connect state and launches a new
 * thread. stop and destroy clear the running flag, interrupt the thread and reset the engine, and
 * destroy also drops the listeners and the timer. The running and busy flags are shared with the
 * engine and the thread.
 */
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.interfaces.WBIMLiveConnListener;
import com.sina.sinalivesdk.interfaces.WBIMLiveSocketConetListener;
import com.sina.sinalivesdk.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public final class SocketPushTaskRunner {
    /**
     * Volatile, so writes made by callers and by the push thread are seen by each other; the
     * thread clears both flags as it exits.
     */
    volatile boolean running = false;
    volatile boolean busy = false;
    PushEngine engine;
    /**
     * Set by start and cleared by the thread when it exits, so null means no runner thread is
     * active.
     */
    Thread thread = null;
    WBIMLiveConnListener connListener = null;
    WBIMLiveSocketConetListener socketConnectListener = null;
    private Timer timer = null;
    TimerTask disconnectTask = null;

    /**
     * Runs when a heartbeat fails. It interrupts a thread that is still connecting, resets the
     * engine otherwise, and starts a thread when none exists.
     */
    public final void restartPush() {
        if (this.thread != null) {
            if (this.engine.currentState.equals(this.engine.connectState)) {
                Logger.info("SocketPushTaskRunner", "ConnectionState when restartPush，just interrupt");
                this.thread.interrupt();
            } else if (this.engine != null) {
                this.engine.reset();
            }
        } else {
            start();
        }
    }

    public SocketPushTaskRunner(PushEngine pushEngine) {
        this.engine = pushEngine;
    }

    public final void start() {
        // Each start makes a new timer, because destroy drops the old one.
        this.timer = new Timer();
        this.running = true;
        this.engine.currentState = this.engine.connectState;
        this.thread = new SocketPushThread(this, "SocketPushTask-Runner");
        this.thread.start();
    }

    public final void destroy() {
        this.timer = null;
        this.running = false;
        this.connListener = null;
        this.socketConnectListener = null;
        Thread thread = this.thread;
        if (thread != null) {
            thread.interrupt();
            if (this.engine != null) {
                this.engine.reset();
            }
        }
    }

    public final void stop() {
        this.running = false;
        Thread thread = this.thread;
        if (thread != null) {
            thread.interrupt();
            if (this.engine != null) {
                this.engine.reset();
            }
        }
    }

    public final void interruptThread() {
        Thread thread = this.thread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    final boolean isRunning() {
        return this.running;
    }

    final boolean isBusy() {
        return this.busy;
    }

    public final void setConnListener(WBIMLiveConnListener wBIMLiveConnListener) {
        if (wBIMLiveConnListener != null) {
            this.connListener = wBIMLiveConnListener;
        }
    }

    public final void setSocketConnectListener(WBIMLiveSocketConetListener wBIMLiveSocketConetListener) {
        this.socketConnectListener = wBIMLiveSocketConetListener;
    }

    // Reports the disconnect to the listener after a short delay, once per pending task.
    public final void scheduleDisconnect() {
        // DisconnectTask clears this slot when it runs, so repeated calls during the 3000 ms wait
        // produce one report. Without a timer, nothing is scheduled.
        if (this.disconnectTask == null) {
            this.disconnectTask = new DisconnectTask(this);
            TimerTask task = this.disconnectTask;
            Timer timer = this.timer;
            if (task != null && timer != null) {
                timer.schedule(task, 3000L);
            }
        }
    }
}
