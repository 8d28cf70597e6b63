// Stands in for the Weibo live IM SDK's push send scheduler (same package as PushEngine; not in this tree).
// Kind: working replacement (an interface; PushSchedulerImpl does the work).
package com.sina.sinalivesdk.refactor.push;

interface PushScheduler extends Runnable {
    /** Drops the packets still waiting to be sent; the loop keeps running. */
    void stop();

    /** Ends the send loop. */
    void release();
}
