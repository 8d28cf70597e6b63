/*
 * Shared base for the post threads, holding the post engine and an optional incoming queue.
 * Stopping clears that queue, when one was given, before the base thread stops.
 */
package com.sina.sinalivesdk.refactor.post;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.refactor.services.BaseThread;

/**
 * Base class for post thread
 */
public abstract class BasePostThread extends BaseThread {

    protected PostEngine engine;
    protected BoundedQueue<?> queue;

    public BasePostThread(WBIMLiveClient client, BoundedQueue<?> incomingQueue, PostEngine eng) {
        super(client);
        this.engine = eng;
        this.queue = incomingQueue;
    }

    @Override
    public void stop() {
        // Both subclasses here pass null for the queue, so this check skips clearing for them.
        if (queue != null)
            queue.clear();
        super.stop();
    }
}
