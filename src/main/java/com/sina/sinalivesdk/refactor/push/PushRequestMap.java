/*
 * Holds requests waiting for a response, keyed by their tid, and runs PurgeTimeoutTask on a
 * single-thread executor to fail those that time out. The task ends whenever the map empties and
 * sets timeoutStopped; the next add clears the flag and submits a new task, which the single
 * thread runs after any earlier one. release clears the map and shuts the executor down, after
 * which remove and clear only log and return.
 */
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.refactor.messages.PostMessage;
import com.sina.sinalivesdk.util.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PushRequestMap {
    ConcurrentHashMap<Long, PostData> requests;
    boolean timeoutStopped;
    private ExecutorService executor;

    public PushRequestMap() {
        requests = null;
        timeoutStopped = false;
        requests = new ConcurrentHashMap<>();
        executor = Executors.newSingleThreadExecutor();
        startPurgeTask();
    }

    private void startPurgeTask() {
        executor.execute(new PurgeTimeoutTask(this));
    }

    public final PostData remove(long requestTid) {
        if (requests == null) {
            Logger.warn("PushRequestMap", "map == null when remove, return");
            return null;
        }
        Logger.debug("PushRequestMap", "remove(long requestTid) : " + requestTid);
        return requests.remove(requestTid);
    }

    public final void release() {
        if (requests != null) {
            requests.clear();
            requests = null;
        }

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public final void add(final PostData data) {
        Logger.debug("PushRequestMap", "add(final PostData data) : " + data.tid);
        PostMessage post = data.getRequest();
        long requestTid = data.tid;

        // Tids must be positive; a request with the same tid replaces the earlier entry.
        if (requestTid <= 0L) {
            throw new IllegalArgumentException();
        }

        requests.put(requestTid, data);
        Logger.info("PushRequestMap", post.requestInfo() + ", requestTid=" + requestTid + " added to map.");

        // The flag is tested and cleared under this lock, so two concurrent adds cannot both start
        // a task.
        synchronized (executor) {
            if ((executor != null) && (timeoutStopped)) {
                Logger.debug("PushRequestMap", "Timeout check need to restart!!");
                timeoutStopped = false;
                this.startPurgeTask();
            }
        }
    }

    public final void clear() {
        if (requests == null) {
            Logger.warn("PushRequestMap","map == null when clear, return");
            return;
        }
        Logger.debug("PushRequestMap", "clear map");
        requests.clear();
    }
}
