/*
 * Owns the two request queues, the shared packed queue and the single and multi post threads, and
 * routes each posted message by its queue preference. start runs both threads on the client pool.
 * stop stops both threads and then releases every registered sender.
 */
package com.sina.sinalivesdk.refactor.post;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.queue.LinkedMessageQueue;
import com.sina.sinalivesdk.queue.MessageQueue;
import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.refactor.messages.PostMessage;
import com.sina.sinalivesdk.util.Logger;

/**
 * Post engine that accepts posting requests and dispatches them either to the single post thread
 * or to the multi post thread, depending on the queue preference of the request.
 */
public final class PostEngine {

    private MessageQueue<PostMessage> singleQueue;
    private MessageQueue<PostMessage> multiQueue;
    private WBIMLiveClient client;
    /**
     * Bounded to 64 packed items and shared, through getPackedQueue, by all workers of the multi
     * thread.
     */
    private BoundedQueue<PostData> packedQueue;

    private SinglePostThread singleThread;
    private MultiPostThread multiThread;

    public PostEngine(WBIMLiveClient client) {
        this.client = client;
        singleQueue = new LinkedMessageQueue<>();
        // The multi queue is given a bound of 64, while the single queue uses the default
        // constructor.
        multiQueue = new LinkedMessageQueue<>(64);
        packedQueue = new BoundedQueue<>(64);

        singleThread = new SinglePostThread(client, singleQueue, this);
        multiThread = new MultiPostThread(client, multiQueue, this);
    }

    public boolean isBusy() {
        // Reports busy while either thread reports busy.
        return singleThread.isBusy() || multiThread.isBusy();
    }

    public void start() {
        Logger.info("DMPostEngine", "post engine start ---------------");
        client.getThreadPool().execute(singleThread);
        client.getThreadPool().execute(multiThread);
    }

    public void stop() {
        Logger.info("DMPostEngine", "post engine stop ---------------");
        singleThread.stop();
        multiThread.stop();
        // Senders are released only after both threads have been told to stop.
        PostSenderRegistry.INSTANCE.releaseAll();
    }

    public void post(PostMessage smsg) {
        // Only MultiQueuePreferred and MultiQueueOnly go to the multi queue. A null message or any
        // other preference goes to the single queue.
        boolean isMulti = smsg != null && (
                smsg.getPreference() == PostMessage.QueuePreference.MultiQueuePreferred ||
                        smsg.getPreference() == PostMessage.QueuePreference.MultiQueueOnly);

        try {
            if (isMulti)
                multiQueue.put(smsg);
            else {
                singleQueue.put(smsg);
                Logger.warn("DMPostEngine", "put to multi queue interrupted.");
            }
        } catch (InterruptedException e) {
            Logger.error("DMPostEngine", isMulti ? "put to single queue interrupted." :
                    "put to multi queue interrupted.", e);
        }
    }

    public BoundedQueue<PostData> getPackedQueue() {
        return packedQueue;
    }

}
