/*
 * Runs a dispatcher loop that pulls post requests from its message queue and hands each one to a
 * fixed set of four pooled workers that share the engine's packed queue. For each request it first
 * waits until enough workers are free, then marks them active and starts them on the client thread
 * pool. It then runs a build task that packs the request into the packed queue and waits for that
 * task to finish. Workers report back through onWorkerEnded and addIdleIndex, which update the
 * active and idle index lists shared with the dispatcher. A multi-socket request takes all four
 * workers at once; any other request takes one.
 */
package com.sina.sinalivesdk.refactor.post;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.queue.MessageQueue;
import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.refactor.messages.PostMessage;
import com.sina.sinalivesdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A thread that homed for posting multiple requests simultaneously.
 */
public final class MultiPostThread extends BasePostThread {

    private final static String TAG = "DMMultiPostRequestThread";

    private PostWorker[] workers;
    private final Lock lock;
    /**
     * Indexes of workers that have been started. It is a synchronized list because workers remove
     * themselves from other threads.
     */
    private List<Integer> activeThreads;
    /**
     * Indexes of workers that reported themselves idle. The list is read and changed under the
     * lock, so picking and removing see a consistent list.
     */
    private final List<Integer> idleIndexes;

    private MessageQueue<PostMessage> requestQueue;
    /**
     * Set for each request and read by stopWorker to decide whether one worker stops or all of
     * them do.
     */
    private boolean multiMode = false;


    public MultiPostThread(WBIMLiveClient client, MessageQueue<PostMessage> queue, PostEngine engine) {
        // Passes null as the base queue, so the base stop has nothing to clear.
        super(client, null, engine);
        this.lock = new ReentrantLock();
        this.requestQueue = queue;
        this.activeThreads = Collections.synchronizedList(new ArrayList<Integer>());
        this.idleIndexes = Collections.synchronizedList(new ArrayList<Integer>());
        this.workers = new PostWorker[4];

        // Every worker gets the same packed queue and this thread as its owner, plus its own index
        // from 0 to 3.
        for (int i = 0; i < 4; ++i)
            workers[i] = new PostWorker(client, engine.getPackedQueue(), engine, this, i);
    }

    /**
     * Request post, which will be executed asynchronously.
     *
     * @param req The post request
     * @return 0 once the request has been packed, 1 if waiting for free workers was interrupted,
     * 2 if packing it failed.
     */
    private int postRequest(PostMessage req) {
        if (req == null)
            throw new NullPointerException("can't post a null request");

        Logger.info(TAG, "request thread, start post, request=" + req.requestInfo());
        if (req.isMultiSocket()) {
            // Needs all four slots, so it waits until no worker is active.
            if (!waitForSlots(4))
                return 1;

            multiMode = true;

            for (int i = 0; i < 4; ++i) {
                try {
                    // Each worker index is taken out of the idle list and marked active before the
                    // worker is started.
                    removeIdleIndex(i);
                    activeThreads.add(i);
                    client.getThreadPool().execute(workers[i]);
                } catch (Exception e) {
                    Logger.error(TAG, "start thread exception", e);
                }

                Logger.info(TAG, "start thread" +
                                ", taskCount=" + client.getThreadPool().getTaskCount() +
                                ", activeCount=" + client.getThreadPool().getActiveCount() +
                                ", poolSize=" + client.getThreadPool().getPoolSize() +
                                ", largestPoolSize=" + client.getThreadPool().getLargestPoolSize()
                );
            }
        } else {
            if (!waitForSlots(1))
                return 1;

            multiMode = false;

            // The index is picked before it is marked active, so it is chosen among workers not
            // yet in activeThreads.
            int pickedThread = pickIdleIndex();
            removeIdleIndex(pickedThread);
            activeThreads.add(pickedThread);

            client.getThreadPool().execute(workers[pickedThread]);
        }

        // Packing runs as its own pool task. The workers started above were given this same packed
        // queue.
        BoundedQueue<PostData> lockedPackedQueue = engine.getPackedQueue();
        PostBuildTask postBuildTask = new PostBuildTask(req, lockedPackedQueue);
        client.getThreadPool().execute(postBuildTask);

        try {
            // An interrupt while waiting is only logged and still yields 0. A RuntimeException
            // thrown here yields 2.
            postBuildTask.awaitFinish();
        } catch (InterruptedException e) {
            Logger.info(TAG, "multi packing thread interrupted.");
        } catch (RuntimeException e) {
            Logger.error(TAG, "request thread, packing failed, request=" + req.requestInfo(), e);
            return 2;
        }

        Logger.info(TAG, "request thread, stop post, request=" + req.requestInfo());

        return 0;
    }

    /**
     * Takes an Integer so that List.remove removes the matching value rather than the element at
     * that position.
     */
    private void removeIdleIndex(Integer idx) {
        lock.lock();
        try {
            idleIndexes.remove(idx);
        } finally {
            lock.unlock();
        }
    }

    private int pickIdleIndex() {
        lock.lock();
        try {
            // The most recently added idle index is reused first.
            int idx = idleIndexes.size() - 1;
            if (idx >= 0)
                return idleIndexes.get(idx);
            else {
                // With no idle index, the scan starts at a random index and steps forward mod 4
                // past active workers. For example, a start of 2 with 2 and 3 active returns 0.
                // waitForSlots(1) leaves at most three workers active, so the scan ends.
                idx = (int) (Math.random() * 4);
                while (activeThreads.contains(idx))
                    idx = (idx + 1) % 4;
                return idx;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Polls every 10 ms. For example, with one worker active a multi-socket request waits (1 + 4 >
     * 4), while a single request goes ahead (1 + 1 <= 4).
     */
    private boolean waitForSlots(int requiredSlotsCount) {
        // Wait until enough workers are free
        while (activeThreads.size() + requiredSlotsCount > 4) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                // Returning false makes postRequest return 1, which ends the run loop.
                Logger.info(TAG, "multiu request thread interrupted.");
                return false;
            }
        }

        return true;
    }

    @Override
    public final void stop() {
        Logger.warn(TAG, "stop run.");

        for (int i = 0; i < 4; ++i)
            workers[i].stop();
        // Workers are told to stop before the active list and the pending requests are cleared.
        activeThreads.clear();
        requestQueue.clear();

        super.stop();
    }

    public final void stopWorker(int idx) {
        // In multi mode the four workers serve one request together, so stopping one stops all of
        // them.
        if (multiMode)
            for (int i = 0; i < 4; ++i)
                workers[i].stop();
        else
            workers[idx].stop();
    }

    public final void onWorkerEnded(int idx) {
        Logger.info(TAG, "request thread, thread[" + idx + "] ended.");

        // Integer.valueOf makes List.remove drop the value idx, not the element at position idx.
        activeThreads.remove(Integer.valueOf(idx));
    }

    public final void addIdleIndex(int idx) {
        lock.lock();
        try {
            idleIndexes.add(idx);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void run() {
        super.run();
        thread.setName("DMMultiPostRequestThread");

        long id = thread.getId();
        Logger.info(TAG, "multiu request thread start, id=" + id);

        Thread currentThread = Thread.currentThread();
        // The loop runs only while the base class's thread field still refers to this running
        // thread.
        while (thread == currentThread) {
            PostMessage req;
            try {
                // Waits up to two minutes for a request; a timeout gives null.
                req = requestQueue.poll(120000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.error(TAG, "interrupted in run.", e);
                continue;
            }

            if (req == null) {
                lock.lock();
                try {
                    // After a quiet period the idle list is emptied, so the next single request
                    // falls back to the random scan in pickIdleIndex.
                    idleIndexes.clear();
                } finally {
                    lock.unlock();
                }
            } else if (req.isCancelled() || postRequest(req) != 1) {
                // Cancelled requests, and requests that were packed or failed to pack, are removed
                // from the head. Only result 1 keeps the request and leaves the loop.
                requestQueue.removeHead();
            } else {
                // Waiting for free workers was interrupted
                break;
            }
        }

        Logger.info(TAG, "multiu request thread id=" + id + ", end.................");
    }
}
