/*
 * Runs a loop that takes post messages one at a time from its queue and sends each through the
 * sender registered for the tid of its built data. A send result of 3 makes the thread wait and
 * then send again, until the message is cancelled or the wait is interrupted. The message is then
 * removed from the head of the queue.
 */
package com.sina.sinalivesdk.refactor.post;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.queue.MessageQueue;
import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.refactor.messages.PostMessage;
import com.sina.sinalivesdk.util.Logger;

/**
 * A thread that homed for posting single request.
 */
public final class SinglePostThread extends BasePostThread {

    private static final String TAG = "DMSinglePostThread";

    /**
     * Volatile, so a change made from another thread is seen by the sleep loop in run.
     */
    private volatile boolean waiting = false;
    private MessageQueue<PostMessage> requestQueue;

    public SinglePostThread(WBIMLiveClient client,
                            MessageQueue<PostMessage> queue, PostEngine engine) {
        super(client, null, engine);
        this.requestQueue = queue;
    }

    @Override
    public final void stop() {
        Logger.warn(TAG, "stop run.");

        requestQueue.clear();

        super.stop();
    }

    @Override
    public final void run() {
        super.run();
        thread.setName("DMSinglePostThread");

        long id = thread.getId();
        Logger.info(TAG, "single post thread start, id=" + id);

        Thread currentThread = Thread.currentThread();
        // The loop runs only while the base class's thread field refers to this running thread.
        while (thread == currentThread) {
            try {
                PostMessage msg = requestQueue.take();
                // Messages that are still waiting stay in the queue
                if (msg != null && !msg.isWaiting()) {
                    if (!msg.isCancelled()) {
                        int result;
                        do {
                            result = sendRequest(msg);
                            // Any result other than 3 ends the retries.
                            if (result != 3)
                                break;

                            waiting = true;
                            while (waiting) {
                                try {
                                    Thread.sleep(10L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    waiting = false;
                                    // 100 marks an interrupted wait and stops retrying without
                                    // checking cancellation.
                                    result = 100;
                                }
                            }

                            if (result == 100)
                                break;

                            // A cancelled message maps to 6, which ends the do-while. Otherwise
                            // the result stays 3 and the message is sent again.
                            result = msg.isCancelled() ? 6 : result;
                        } while (result != 6);
                    }

                    // Reached for sent and cancelled messages alike, so the head is dropped either
                    // way.
                    requestQueue.removeHead();
                    Logger.info(TAG, "request " + msg.requestInfo() + " removed from queue.");
                }
            } catch (InterruptedException e) {
                // An interrupt while taking ends the loop and the thread.
                Logger.error(TAG, "requestQueue interrupted.", e);
                break;
            }
        }

        Logger.info(TAG, "single post thread end, id=" + id);
    }

    /**
     * Send request.
     *
     * @param request Request to be sent
     * @return The result code of sending the request.
     * @throws java.lang.NullPointerException Thrown if parameter {@code request} is {@code null}.
     */
    private static int sendRequest(PostMessage request) {
        if (request == null)
            throw new NullPointerException("can't post a null request");

        // Builds the post data with build(true). Its tid picks the sender from the registry, and
        // that sender's post result is returned.
        PostData postData = request.build(true);
        if (Logger.enabled)
            Logger.debug(request.getClass().getSimpleName(), postData.toString());

        Logger.info(TAG, "request " + request.requestInfo() + " , tid " + postData.tid + " started.");
        return PostSenderRegistry.INSTANCE.get(postData.tid).post(postData);
    }
}
