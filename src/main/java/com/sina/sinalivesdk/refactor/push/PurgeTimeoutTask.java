/*
 * Runs on PushRequestMap's executor and fails pending requests that have waited past their
 * timeout. Each pass walks the map, reports every expired request to its response helper with code
 * 2 and removes it, then sleeps one second. Once the map is empty the task sets timeoutStopped and
 * ends, so PushRequestMap.add knows to start a new one.
 */
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.refactor.messages.PostMessage;
import com.sina.sinalivesdk.util.Logger;

import java.util.Iterator;
import java.util.Map;

final class PurgeTimeoutTask implements Runnable {
    private PushRequestMap owner;

    PurgeTimeoutTask(PushRequestMap map) {
        this.owner = map;
    }

    @Override
    public final void run() {
        try {
            PostMessage post;
            if (this.owner.requests == null) {
                Logger.warn("PushRequestMap","map == null when purgeTimeout, return");
                return;
            }
            Logger.debug("PushRequestMap", "purgeTimeoutRequest()!!!!");

            final long startTime = System.nanoTime();
            while (! this.owner.requests.isEmpty()) {
                Iterator<Map.Entry<Long, PostData>> it = this.owner.requests.entrySet().iterator();

                while (it.hasNext()) {
                    Logger.debug("PushRequestMap", "timeout check cycle start!!");
                    long checkStart = System.nanoTime();
                    Map.Entry<Long, PostData> entry = it.next();
                    post = entry.getValue().getRequest();
                    Logger.debug("PushRequestMap", "message : " + post.requestId());
                    // Both sides are System.nanoTime values, so startTime and timeout must be in
                    // nanoseconds; e.g. a timeout of 5 000 000 000 expires at the first pass more
                    // than five seconds after the start.
                    if (checkStart - post.startTime() > post.timeout()) {

                        Logger.warn("PushRequestMap", "request " + post.requestInfo() + ", requestTid=" + entry.getKey() + " timeout.");

                        post.getResponseHelper().handleResponse(2, null, null, null, post.getHeader().getRequestId());

                        // Removing through the iterator lets the walk over the ConcurrentHashMap
                        // continue.
                        it.remove();
                    }
                }

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

            this.owner.timeoutStopped = true;
        } catch (Exception ex) {
            Logger.warn("PushRequestMap", "exception : purgeTimeoutRequest()");
        }
    }
}
