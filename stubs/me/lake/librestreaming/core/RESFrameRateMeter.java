// Stands in for a missing class of the librestreaming RTMP push SDK (me.lake.librestreaming), whose other files are in the tree.
// Kind: working replacement: counts frames and reports frames per second, measured over the
// last finished period (one second or more).
package me.lake.librestreaming.core;

public class RESFrameRateMeter {

    private static final long PERIOD_MILLIS = 1000;

    private long periodStart;
    private int frames;
    private float fps;

    public RESFrameRateMeter() {
        periodStart = now();
    }

    /** Counts one frame sent now. */
    public synchronized void count() {
        roll(now());
        frames++;
    }

    /** Frames per second of the last finished period (0 before the first one ends). */
    public synchronized float getFps() {
        // Rolling the period here lets a stalled stream show a falling rate, where
        // librestreaming's getFps gives 0 once two seconds pass without a frame.
        roll(now());
        return fps;
    }

    /** Forgets what was counted (a new connection starts from 0). */
    public synchronized void reSet() {
        periodStart = now();
        frames = 0;
        fps = 0;
    }

    private void roll(long now) {
        long elapsed = now - periodStart;
        if (elapsed >= PERIOD_MILLIS) {
            // Time in which nothing was counted or asked lowers the rate.
            fps = frames * 1000f / elapsed;
            frames = 0;
            periodStart = now;
        }
    }

    /** Current time in milliseconds (a monotonic clock). */
    protected long now() {
        return System.nanoTime() / 1000000L;
    }
}
