/*
 * Holds items for producer and consumer threads in a concurrent linked queue, with a lock and two
 * conditions bounding its size. put waits for a take when the queue has reached capacity. take
 * returns the head, or null, without blocking, and wakes any waiting put.
 */
package com.sina.sinalivesdk.refactor.post;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class BoundedQueue<T> implements WorkQueue<T> {
    private ConcurrentLinkedQueue<T> items;
    private int capacity;
    private boolean dedupe;
    private final Lock lock = new ReentrantLock();
    private final Condition notFull = lock.newCondition();
    private final Condition notEmpty = lock.newCondition();

    public BoundedQueue() {
        // Default capacity is 64 items.
        this(64);
    }

    public BoundedQueue(int capacity) {
        this(capacity, false);
    }

    private BoundedQueue(int capacity, boolean dedupe) {
        this.capacity = capacity;
        this.dedupe = dedupe;
        items = new ConcurrentLinkedQueue<>();
    }

    /**
     * Returns null on an empty queue rather than waiting. The signal lets a put that is waiting on
     * a full queue go on.
     */
    public final T take() {
        lock.lock();
        try {
            T x = items.poll();
            notFull.signalAll();
            return x;
        } finally {
            lock.unlock();
        }
    }

    public final void put(T x) {
        if(x == null)
            return;

        if (dedupe) {
            boolean isDup = false;
            Iterator<T> ite = items.iterator();
            while (ite.hasNext()) {
                T y = ite.next();
                // Both the class and equals must match for an item to count as a duplicate, so
                // equal objects of different classes are both kept.
                if (y.getClass() == x.getClass() && y.equals(x)) {
                    isDup = true;
                    break;
                }
            }

            if (isDup)
                return;
        }

        lock.lock();
        try {
            try {
                // Waits at most once for a take signal. After that wait, or an interrupt, the item
                // is added.
                if (items.size() >= capacity)
                    notFull.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            items.add(x);
            notEmpty.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public final void clear() {
        items.clear();
    }
}
