// Stands in for the Weibo live IM SDK's push send scheduler (same package as PushEngine; not in this tree).
// Kind: working replacement: takes the engine's queued packets and writes them to the push connection.
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;

final class PushSchedulerImpl implements PushScheduler {
    private final PushEngine engine;
    private final LinkedBlockingQueue<PostData> queue;
    private volatile Thread thread;

    PushSchedulerImpl(WBIMLiveClient client, PushEngine engine, LinkedBlockingQueue<PostData> queue) {
        this.engine = engine;
        this.queue = queue;
    }

    @Override
    public void run() {
        thread = Thread.currentThread();
        Thread current = thread;
        while (thread == current) {
            PostData data;
            try {
                data = queue.take();
            } catch (InterruptedException e) {
                break;
            }
            int result = engine.getSessionManager().send(data);
            if (result != 0) {
                Logger.warn("PushScheduler", "send tid=" + data.tid + " failed, result=" + result);
            }
        }
        Logger.info("PushScheduler", "push scheduler end.");
    }

    @Override
    public void stop() {
        queue.clear();
    }

    @Override
    public void release() {
        Thread running = thread;
        thread = null;
        if (running != null) {
            running.interrupt();
        }
    }
}
