// Stands in for the Weibo live IM SDK's request queue interface (com.sina.sinalivesdk.queue.MessageQueue).
// Kind: working replacement (an interface; LinkedMessageQueue implements it). The head stays queued while it
// is handled: take/poll return it without removing it, removeHead removes it afterwards.
package com.sina.sinalivesdk.queue;

import java.util.concurrent.TimeUnit;

public interface MessageQueue<T> {
    /** Adds at the tail, waiting while the queue is full; a null item is ignored. */
    void put(T item) throws InterruptedException;

    /** Waits until the queue is not empty and returns its head without removing it. */
    T take() throws InterruptedException;

    /** Like take, but gives null once the timeout passes with the queue still empty. */
    T poll(long timeout, TimeUnit unit) throws InterruptedException;

    /** Removes the head (if any) and wakes a waiting put. */
    void removeHead();

    void clear();
}
