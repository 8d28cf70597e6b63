// Stands in for the Weibo live IM SDK's send statistics (com.sina.sinalivesdk.util.TrafficStats).
// Kind: working replacement: keeps a connection record and a send count per request tid until finish.
package com.sina.sinalivesdk.util;

import android.content.Context;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

public final class TrafficStats {
    private static volatile TrafficStats instance;

    private final ConcurrentHashMap<Long, ConnectionInfo> infos = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, Integer> sendCounts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, Long> startTimes = new ConcurrentHashMap<>();

    private TrafficStats() {
    }

    public static TrafficStats getInstance(Context context) {
        if (instance == null) {
            synchronized (TrafficStats.class) {
                if (instance == null) {
                    instance = new TrafficStats();
                }
            }
        }
        return instance;
    }

    public ConnectionInfo getConnectionInfo(long tid) {
        ConnectionInfo info = infos.get(tid);
        if (info == null) {
            ConnectionInfo created = new ConnectionInfo();
            info = infos.putIfAbsent(tid, created);
            if (info == null) {
                info = created;
            }
        }
        return info;
    }

    /** Counts one send (or receive failure) of the request. */
    public void record(long tid) {
        startTimes.putIfAbsent(tid, SystemClock.elapsedRealtime());
        Integer count = sendCounts.get(tid);
        sendCounts.put(tid, count == null ? 1 : count + 1);
    }

    /** Logs and forgets what was recorded for the request. */
    public void finish(long tid) {
        ConnectionInfo info = infos.remove(tid);
        Integer count = sendCounts.remove(tid);
        Long start = startTimes.remove(tid);
        long elapsed = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        Logger.debug("TrafficStats", "tid " + tid + ": " + (count == null ? 0 : count) + " record(s), "
                + (info == null ? "N/A" : info.getHostInfo()) + ", " + elapsed + " ms");
    }
}
