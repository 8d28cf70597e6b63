/*
 * Keeps one shared record of which smart drone function is active. It is a lazily made single
 * instance with one public boolean per function plus currentALG, and callers reach it only through
 * getSingleton because the constructor is private. The enum has Vertical_pull and Inverted_Photo
 * with no flag of their own, and ObStacle has no enum value.
 */
package com.evralix;

/**
 * 智能算法标记: which of the drone's smart functions (tracking, surround, gesture, panorama,
 * obstacle sensing) is running. One instance for the whole app; the flags are set by the screens
 * that start or stop a function and read before another function may start.
 */
public class AlgorithmMark {

    /**
     * The smart functions the app can start on the drone. NONE means none is running.
     */
    public enum AlgorithmType {
        NONE,
        Track_GPS,
        Track_VIDEO,
        Gesture,
        Surrond_IMG,
        Surrond_GPS,
        Panorrama,
        Vertical_pull,
        Inverted_Photo
    }

    /**
     * Made on the first getSingleton call and kept for the life of the process.
     */
    private static AlgorithmMark algorithmMark;

    /**
     * These flags are named like the matching enum values; nothing here keeps them in step with
     * currentALG or with each other.
     */
    public boolean Track_GPS;
    public boolean Track_VIDEO;
    public boolean Gesture;
    public boolean Surrond_IMG;
    public boolean Surrond_GPS;
    public boolean Panorrama;
    /** 避障 */
    public boolean ObStacle;
    /** The function now running. */
    public AlgorithmType currentALG = AlgorithmType.NONE;

    private AlgorithmMark() {
    }

    /**
     * synchronized so that two threads calling at once cannot both see null and make two
     * instances.
     */
    public static synchronized AlgorithmMark getSingleton() {
        if (algorithmMark == null) {
            algorithmMark = new AlgorithmMark();
        }
        return algorithmMark;
    }
}
