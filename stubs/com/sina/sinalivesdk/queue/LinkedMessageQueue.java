// Stands in for the Weibo live IM SDK's request queue (com.sina.sinalivesdk.queue.LinkedMessageQueue).
// Kind: working replacement: a linked queue, unbounded or bounded by a capacity, with the blocking semantics
// of MessageQueue.
package com.sina.sinalivesdk.queue;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class LinkedMessageQueue<T> implements MessageQueue<T> {
    private final LinkedList<T> items = new LinkedList<>();
    private final int capacity;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    private final Condition notFull = lock.newCondition();

    public LinkedMessageQueue() {
        this(Integer.MAX_VALUE);
    }

    public LinkedMessageQueue(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity " + capacity);
        }
        this.capacity = capacity;
    }

    @Override
    public void put(T item) throws InterruptedException {
        // Null items are ignored, as in the SDK's BoundedQueue.
        if (item == null) {
            return;
        }
        lock.lockInterruptibly();
        try {
            while (items.size() >= capacity) {
                notFull.await();
            }
            items.addLast(item);
            notEmpty.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T take() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            while (items.isEmpty()) {
                notEmpty.await();
            }
            return items.getFirst();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            while (items.isEmpty()) {
                if (nanos <= 0) {
                    return null;
                }
                nanos = notEmpty.awaitNanos(nanos);
            }
            return items.getFirst();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void removeHead() {
        lock.lock();
        try {
            if (!items.isEmpty()) {
                items.removeFirst();
                notFull.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        lock.lock();
        try {
            items.clear();
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
