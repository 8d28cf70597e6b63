/*
 * Wraps a NoHttp DownloadRequest as FileDownloader's BaseDownloadTask so it can sit in the same
 * task list as FileDownloader tasks. Each call to updateProgress stores the percent and shifts the
 * latest byte count and timestamp into the previous slots, and getSpeed derives a rate from those
 * last two samples. getTag, getUrl and cancel forward to the wrapped request.
 */
package com.evralix.mvp_view.cloudmedia;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

public class MyDownloadTask implements BaseDownloadTask {
    private DownloadRequest downloadRequest;
    /**
     * ID supplied at construction and returned by getDownloadID.
     */
    private int downloadID;
    /**
     * Last computed rate, kept between calls so getSpeed returns the earlier value when both
     * samples share a timestamp.
     */
    private int speed = 0;
    private int progress;
    /**
     * These four fields hold the two most recent samples of time in milliseconds and bytes
     * downloaded; updateProgress shifts them, and all start at 0.
     */
    private long prevTime;
    private long newTime;
    private long newSize;
    private long prevSize;

    public MyDownloadTask(DownloadRequest downloadRequest, int downloadID) {
        this.downloadRequest = downloadRequest;
        this.downloadID = downloadID;
    }

    @Override
    public int getSpeed() {
        // Integer division truncates: 512000 bytes over 500 ms gives 1024, which the download list
        // shows as "1MB/s". Before any update every field is 0, so the time gap is 0 and speed
        // stays 0. After the first update prevTime is still 0, so the gap spans the whole clock
        // value and the result is 0.
        long sizeDiff = newSize - prevSize;
        long timeDiff = newTime - prevTime;
        if (timeDiff != 0) {
            speed = (int) (sizeDiff / timeDiff);//单位字节毫秒
        }


        return speed;
    }

    /**
     * Update the progress of the task.
     *
     * @param progress The current progress percent.
     */
    public void updateProgress(int progress, long downloadSize) {
        // Shifting each value before overwriting it keeps exactly one earlier sample, so getSpeed
        // measures only the interval between the last two calls. downloadSize is used as a running
        // total, since the difference between consecutive values is taken as the bytes moved in
        // between.
        this.progress = progress;
        prevSize = newSize;
        newSize = downloadSize;
        prevTime = newTime;
        newTime = System.currentTimeMillis();

    }

    /**
     * Return the tag.
     *
     * @return the Tag.
     */
    public Object getTag() {
        // Returns null when no request was given. The download list casts this result to
        // MultiMediaItemBean, so the request's tag must be one.
        return downloadRequest != null ? downloadRequest.getTag() : null;
    }

    @Override
    public String getUrl() {
        // Unlike getTag, this assumes the request is non-null.
        return downloadRequest.url();
    }

    /**
     * Percent from the last updateProgress call; the download list uses it for these tasks in
     * place of byte counts.
     */
    public int getProgress() {
        return progress;
    }

    public int getDownloadID() {
        return downloadID;
    }


    public boolean cancel() {
        // Cancels the wrapped request and returns true whatever the request does; the download
        // list calls this when a row is deleted.
        downloadRequest.cancel();
        return true;
    }

    @Override
    public BaseDownloadTask addFinishListener(FinishListener finishListener) {
        return null;
    }

    @Override
    public BaseDownloadTask addHeader(String name) {
        return null;
    }

    @Override
    public BaseDownloadTask addHeader(String name, String value) {
        return null;
    }

    @Override
    public InQueueTask asInQueueTask() {
        return null;
    }

    @Override
    public int getAutoRetryTimes() {
        return 0;
    }

    @Override
    public int getCallbackProgressMinInterval() {
        return 0;
    }

    @Override
    public int getCallbackProgressTimes() {
        return 0;
    }

    @Override
    public int getDownloadId() {
        return 0;
    }

    @Override
    public Throwable getErrorCause() {
        return null;
    }

    @Override
    public String getEtag() {
        return null;
    }

    @Override
    public Throwable getEx() {
        return null;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public long getLargeFileSoFarBytes() {
        return 0;
    }

    @Override
    public long getLargeFileTotalBytes() {
        return 0;
    }

    @Override
    public FileDownloadListener getListener() {
        return null;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public int getRetryingTimes() {
        return 0;
    }

    @Override
    public int getSmallFileSoFarBytes() {
        return 0;
    }

    @Override
    public int getSmallFileTotalBytes() {
        return 0;
    }

    @Override
    public int getSoFarBytes() {
        return 0;
    }

    @Override
    public byte getStatus() {
        return 0;
    }

    @Override
    public Object getTag(int i) {
        return null;
    }

    @Override
    public String getTargetFilePath() {
        return null;
    }

    @Override
    public int getTotalBytes() {
        return 0;
    }

    @Override
    public boolean isAttached() {
        return false;
    }

    @Override
    public boolean isContinue() {
        return false;
    }

    @Override
    public boolean isForceReDownload() {
        return false;
    }

    @Override
    public boolean isLargeFile() {
        return false;
    }

    @Override
    public boolean isPathAsDirectory() {
        return false;
    }

    @Override
    public boolean isResuming() {
        return false;
    }

    @Override
    public boolean isReusedOldFile() {
        return false;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isSyncCallback() {
        return false;
    }

    @Override
    public boolean isUsing() {
        return false;
    }

    @Override
    public boolean isWifiRequired() {
        return false;
    }

    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public int ready() {
        return 0;
    }

    @Override
    public BaseDownloadTask removeAllHeaders(String s) {
        return null;
    }

    @Override
    public boolean removeFinishListener(FinishListener finishListener) {
        return false;
    }

    @Override
    public boolean reuse() {
        return false;
    }

    @Override
    public BaseDownloadTask setAutoRetryTimes(int i) {
        return null;
    }

    @Override
    public BaseDownloadTask setCallbackProgressIgnored() {
        return null;
    }

    @Override
    public BaseDownloadTask setCallbackProgressMinInterval(int i) {
        return null;
    }

    @Override
    public BaseDownloadTask setCallbackProgressTimes(int i) {
        return null;
    }

    @Override
    public BaseDownloadTask setFinishListener(FinishListener finishListener) {
        return null;
    }

    @Override
    public BaseDownloadTask setForceReDownload(boolean b) {
        return null;
    }

    @Override
    public BaseDownloadTask setListener(FileDownloadListener fileDownloadListener) {
        return null;
    }

    @Override
    public BaseDownloadTask setMinIntervalUpdateSpeed(int i) {
        return null;
    }

    @Override
    public BaseDownloadTask setPath(String s) {
        return null;
    }

    @Override
    public BaseDownloadTask setPath(String s, boolean b) {
        return null;
    }

    @Override
    public BaseDownloadTask setSyncCallback(boolean b) {
        return null;
    }

    @Override
    public BaseDownloadTask setTag(int i, Object o) {
        return null;
    }

    @Override
    public BaseDownloadTask setTag(Object o) {
        return null;
    }

    @Override
    public BaseDownloadTask setWifiRequired(boolean b) {
        return null;
    }

    @Override
    public int start() {
        return 0;
    }
}
