// Stands in for the Weibo live IM SDK's push worker base (same package as PushEngine; not in this tree).
// Kind: working replacement: a Runnable run on the client's pool; its loop lasts while `thread` is the running
// thread, and stop() ends it by clearing and interrupting that thread.
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.WBIMLiveClient;

abstract class PushThread implements Runnable {
    protected final WBIMLiveClient client;
    protected final PushEngine engine;
    protected volatile Thread thread;

    PushThread(WBIMLiveClient client, PushEngine engine) {
        this.client = client;
        this.engine = engine;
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
    final boolean isReady() {
        return thread != null;
    }
}
