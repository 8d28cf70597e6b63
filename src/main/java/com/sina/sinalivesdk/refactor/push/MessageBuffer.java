/*
 * Merges an incoming batch of push packets with any packets held in pending and hands back the
 * combined list, all under one ReentrantLock. extractBatch takes the lock and then calls drain,
 * which locks again; reentrancy lets the same thread hold it twice. clear resets every collection,
 * the counter and maxSeq together.
 */
package com.sina.sinalivesdk.refactor.push;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class MessageBuffer {
    private HashMap<Long, List<PushPacket>> bufferedByTid = new HashMap<>();
    private List<PushPacket> pending = new ArrayList<>(5);
    private HashSet<Long> seenTids;
    private long maxSeq = 0L;
    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    private final AtomicInteger count = new AtomicInteger(0);
    {
        seenTids = new HashSet<>();
    }

    public MessageBuffer(PushEngine pushBuffer) {
    }

    /**
     * Appends every pending packet after the batch's own packets, decrements count once per packet
     * and raises maxSeq to the largest tid seen; e.g. pending tids 7 and 12 with maxSeq 9 leave
     * maxSeq at 12.
     */
    private List<PushPacket> drain(List<PushPacket> batch) {
        lock.lock();
        long maxTid = 0;

        try {
            for (PushPacket pair : this.pending) {
                maxTid = Math.max(maxTid, pair.getTid());
                this.count.decrementAndGet();
                batch.add(pair);
            }

            this.pending.clear();
            this.maxSeq = Math.max(maxTid, maxSeq);
        } finally {
            // Wakes one waiter on notEmpty only if count still shows packets left after the drain.
            if (this.count.get() > 0) {
                this.notEmpty.signal();
            }

            lock.unlock();
        }

        return batch;
    }

    public final List<PushPacket> extractBatch(MessageBatch tq) {
        List<PushPacket> pb = new ArrayList<>();

        lock.lock();
        try {
            for (PushPacket ifp : tq.packets) {
                pb.add(ifp);
            }
            return drain(pb);
        } finally {
            lock.unlock();
        }
    }

    public final void clear() {
        lock.lock();

        try {
            this.bufferedByTid.clear();
            this.pending.clear();
            this.seenTids.clear();

            this.count.set(0);
            this.maxSeq = 0L;
        } finally {
            this.lock.unlock();
        }
    }
}
