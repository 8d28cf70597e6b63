package com.evralix.event;

/**
 * Posted by the download service about a drone media download. type: 1 failed or timed out,
 * 2 started (what is the download id), 3 progress (progress in percent, what the speed in KB/s),
 * 4 all done, 5 cancelled, 6 one task finished or removed (filePath names its file).
 */
public class DownloadListenerEvent {

    private final int type;
    private final int progress;
    private final int what;
    private final String filePath;
    /** -1 where the service has no value to give, 0 otherwise. */
    private final int code;

    public DownloadListenerEvent(int type, int progress, int what, String filePath, int code) {
        this.type = type;
        this.progress = progress;
        this.what = what;
        this.filePath = filePath;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public int getWhat() {
        return what;
    }

    public String getFilePath() {
        return filePath;
    }
}
