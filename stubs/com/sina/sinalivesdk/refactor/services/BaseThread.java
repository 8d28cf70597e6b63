// Stands in for the Weibo live IM SDK's worker base (com.sina.sinalivesdk.refactor.services.BaseThread).
// Kind: working replacement: a Runnable run on the client's pool whose loop lasts while `thread` is the running
// thread; stop() ends it by clearing and interrupting that thread.
package com.sina.sinalivesdk.refactor.services;

import com.sina.sinalivesdk.WBIMLiveClient;

public abstract class BaseThread implements Runnable {
    protected final WBIMLiveClient client;
    protected volatile Thread thread;

    public BaseThread(WBIMLiveClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        thread = Thread.currentThread();
    }

    public void stop() {
        Thread running = thread;
        thread = null;
        if (running != null) {
            running.interrupt();
        }
    }

    /** True from run() until stop(). */
    public boolean isBusy() {
        return thread != null;
    }
}
