// Stands in for a missing class of the librestreaming RTMP push SDK (me.lake.librestreaming), whose other files are in the tree.
// Kind: plain stand-in for the native RTMP connection (a network peer reached through a JNI
// library that is not shipped): open fails (handle 0), write fails (-1), so the senders take their
// failure and reconnect paths.
package me.lake.librestreaming.rtmp;

public class RtmpClient {

    /** @return a connection handle, 0 when the connection could not be opened */
    public static long open(String url, boolean isPublishMode) {
        return 0;
    }

    /** @return 0 when the packet was sent */
    public static int write(long rtmpPointer, byte[] data, int size, int type, int timestamp) {
        return -1;
    }

    public static int close(long rtmpPointer) {
        return 0;
    }
}
