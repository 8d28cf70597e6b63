// Stands in for a missing class of the librestreaming RTMP push SDK (me.lake.librestreaming), whose other files are in the tree.
// Kind: working replacement: measures bytes per second over a sliding time window.
package me.lake.librestreaming.core;

import java.util.ArrayDeque;

public class RESByteSpeedometer {

    private final int timeGranularity;
    /** Pairs of (time in ms, bytes) still inside the window. */
    private final ArrayDeque<long[]> samples = new ArrayDeque<>();
    private long bytesInWindow;

    /**
     * @param timeGranularity length of the window in milliseconds
     */
    public RESByteSpeedometer(int timeGranularity) {
        // A zero or negative window becomes 1000 ms here, so getSpeed never divides by zero;
        // librestreaming's class keeps the value as given.
        this.timeGranularity = timeGranularity > 0 ? timeGranularity : 1000;
    }

    /** Counts bytes sent now. */
    public synchronized void gain(int byteCount) {
        long now = now();
        samples.addLast(new long[]{now, byteCount});
        bytesInWindow += byteCount;
        trim(now);
    }

    /** Bytes per second over the last window. */
    public synchronized int getSpeed() {
        trim(now());
        return (int) (bytesInWindow * 1000L / timeGranularity);
    }

    public synchronized void reset() {
        samples.clear();
        bytesInWindow = 0;
    }

    private void trim(long now) {
        while (!samples.isEmpty() && now - samples.peekFirst()[0] >= timeGranularity) {
            bytesInWindow -= samples.pollFirst()[1];
        }
    }

    /** Current time in milliseconds (a monotonic clock). */
    protected long now() {
        return System.nanoTime() / 1000000L;
    }
}
