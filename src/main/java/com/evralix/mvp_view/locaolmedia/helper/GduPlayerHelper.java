/*
 * Plays a list of local video clips through a GduVideoPlayer, draws decoded frames on a
 * GLSurfaceView, and drives a SeekBar and a time label. It can also pass the player's data to a
 * RonMuxerHelper to write one merged MP4. Call initData first, then optionally setSaveModel, then
 * updateVideoInfo; updateVideoInfo starts a MyPlayThread that calls playVideoList and a MyThread
 * that posts progress ticks every 300 ms. The player callbacks write the shared fields isPlaying,
 * currentPlayIndex, allPTS and playProgress, and the Handler turns them into seek bar position and
 * percent. onDestory stops both threads and the player, and closes any open muxer.
 */
package com.evralix.mvp_view.locaolmedia.helper;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.library.GduVideoPlayer;
import com.evralix.library.GduVideoPlayerCB;
import com.evralix.library.RonMuxerHelper;
import com.evralix.mvp_biz.mainActivity.MultiMediaBiz;
import com.evralix.mvp_view.helper.VideoEditHelper;
import com.evralix.server.RonThread;
import com.evralix.util.TimeUtil;
import com.evralix.util.logs.RonLog;
import com.evralix.video.EditSurfaceViewHelper;

import java.util.List;

public class GduPlayerHelper {
    private static GduPlayerHelper gduPlayerHelper;
    /**
     * Output directory for merged files, with a trailing slash so a file name can be appended.
     */
    private final String OUTPATH = GduConfig.BaseDirectory+"/"+ GduConfig.ViedoMerge+"/";

    /**
     * The first call creates the instance, and with it the updateProgress Handler, which binds to
     * the calling thread's Looper, so that thread must have one, such as the UI thread.
     */
    public static GduPlayerHelper getSingle() {
        if (gduPlayerHelper == null) {
            gduPlayerHelper = new GduPlayerHelper();
        }
        return gduPlayerHelper;

    }

    private GduPlayerHelper() {
    }

    private boolean isSaveData;
    private RonMuxerHelper ronMuxerHelper;
    private String outMp4Name;
    private String outMp4Path;
    private MergeVideoProgressListener mergeVideoProgressListener;

    public boolean videoIsPlay() {
        return isPlaying;
    }

    /**
     * Each call renames the output to GduM_<time>.mp4, but a muxer is opened for fileName only
     * when saving is on and none is open yet, and only then is onPrepare sent.
     */
    public void setSaveModel(boolean isSaveData, String fileName, MergeVideoProgressListener mergeVideoProgressListener) {
        this.isSaveData = isSaveData;
        this.mergeVideoProgressListener = mergeVideoProgressListener;
        this.outMp4Name = "GduM_" + TimeUtil.getCurrentTimeStr() + ".mp4";

        outMp4Path = OUTPATH + outMp4Name;
        if (ronMuxerHelper == null && isSaveData) {
            ronMuxerHelper = new RonMuxerHelper();
            ronMuxerHelper.startSaveFile(fileName, outMp4Path);
            if (mergeVideoProgressListener != null) {
                mergeVideoProgressListener.onPrepare();
            }
        }
    }

    /**
     * Reuses the save flag set by the last setSaveModel or updateVideoInfo call.
     */
    public void updateVideoInfo(List<Integer> duration, List<String> videoUrl) {
        updateVideoInfo(duration, videoUrl, isSaveData);
    }

    /**
     * Needs initData first, since that is where gduVideoPlayer is created.
     */
    public void setFliterType(byte Config_Filter_Type){
        gduVideoPlayer.setAvFilterType(Config_Filter_Type);
    }

    /**
     * Durations are in seconds and the seek bar in milliseconds: durations [5, 10] give allTime 15
     * and a max of 15000.
     */
    public void updateVideoInfo(List<Integer> duration, List<String> videoUrl, boolean isSaveData) {
        this.isSaveData = isSaveData;
        this.duration = duration;
        videoIndex = 0;
        this.videoUrl = videoUrl;
        if (duration != null) {
            allTime = 0;
            for (int i = 0; i < duration.size(); i++) {
                allTime += duration.get(i);
            }
            if (seekBar != null) {
                seekBar.setMax(allTime * 1000);
            }
        }
        String[] videos = new String[videoUrl.size()];
        for (int i = 0; i < videos.length; i++) {
            videos[i] = videoUrl.get(i);
        }
        startVideo(videos, this.isSaveData);

        // One progress poller is kept and is recreated only after it has stopped.
        if (myThread == null || !myThread.isAlive()) {
            myThread = new MyThread();
            myThread.start();
        }
    }

    private void stopVideo() {
        gduVideoPlayer.stopPlay();
    }

    public void pausePlayer() {
        gduVideoPlayer.onPause();
    }

    public void goonPlayer() {
        gduVideoPlayer.onResume();
    }


    /**
     * Runs playVideoList off the caller's thread and calls it again with the current startPaths
     * whenever hadUpdate was set by the time the previous call returned.
     */
    private class MyPlayThread extends RonThread {
        private boolean isSaveData;
        private boolean isOneDPI;
        private boolean hadUpdate;
        private String[] startPaths;

        /**
         * A Thread object can be started only once, so startVideo is used once per MyPlayThread.
         */
        private void startVideo(String[] filepaths, boolean isSaveData) {
            hadUpdate = false;
            startPaths = filepaths;
            this.isSaveData = isSaveData;
            start();
        }

        /**
         * The new paths and the flag are set before playback is stopped, so the next pass of the
         * loop in run() plays these paths.
         */
        private void updateVideos(String[] filepaths, boolean isSaveData) {
            startPaths = filepaths;
            this.isSaveData = isSaveData;
            hadUpdate = true;
            gduVideoPlayer.stopPlay();
            RonLog.LogE("gduVideoPlayer.stopPlay()=================");

        }

        @Override
        public void run() {
            super.run();
            // Watermark images passed to every playVideoList call.
            final String AvfilterDir0 = GduConfig.BaseDirectory + "/avfiterPic/video_watermark.png";
            final String AvfilterDir1 = GduConfig.BaseDirectory + "/avfiterPic/video_watermark_center.png";
            isOneDPI = true;

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Forces the first pass; the flag is cleared at the top of each pass, so a further
            // pass needs updateVideos to set it again.
            hadUpdate = true;
            while (hadUpdate) {
                if (hadUpdate) {
                    hadUpdate = false;
                }
                gduVideoPlayer.setPlayListener(gduVideoPlayerCB);
                gduVideoPlayer.playVideoList(startPaths, AvfilterDir0, AvfilterDir1, !isSaveData, isSaveData,false);
                // isStop is set by stopThread in onDestory and is checked after each play call
                // ends.
                if (isStop) {
                    return;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            RonLog.LogW("MyPlayThread is Destory");

        }
    }

    private MyPlayThread myPlayThread;

    private void startVideo(String[] filepaths, boolean isSaveData) {

        // While a clip is playing, the live play thread is redirected; otherwise a new play thread
        // is started only if none is alive, since a Thread object cannot be started twice.
        if (isPlaying) {
            if (myPlayThread != null && myPlayThread.isAlive()) {
                myPlayThread.updateVideos(filepaths, isSaveData);
            }
        } else {
            if (myPlayThread == null || !myPlayThread.isAlive()) {
                myPlayThread = new MyPlayThread();
                myPlayThread.startVideo(filepaths, isSaveData);
            }
        }
    }

    /**
     * Index of the clip being played, taken from onPrepare; it is -1 after initData until the
     * first clip is prepared.
     */
    private byte currentPlayIndex;
    private byte videoIndex;
    /**
     * Length of the current clip as reported by onPrepare, in the same units as playProgress; it
     * is the divisor for in-clip progress.
     */
    private long allPTS;

    private GduVideoPlayerCB gduVideoPlayerCB = new GduVideoPlayerCB() {
        @Override
        public void onPrepare(int sleepTime, int allSleepTime, long allPTS) {
            // Marks playback as running, and records the clip's length and the clip index carried
            // in sleepTime.
            isPlaying = true;
            GduPlayerHelper.this.allPTS = allPTS;
            GduPlayerHelper.this.currentPlayIndex = (byte) sleepTime;
            RonLog.LogW("time==allSleepTime:" + allSleepTime + ",duration:" + allPTS + ",currentPlayIndex" + currentPlayIndex);
        }

        @Override
        public void onComplete(int state) {
            RonLog.LogW("onComplete====:" + currentPlayIndex + "," + videoUrl.size());
            isPlaying = false;
            // The last clip is reached when currentPlayIndex + 1 >= videoUrl.size(): with 3 clips,
            // index 2 qualifies. Only then, with a muxer open and state 1, is the file closed,
            // passed to save2Cover and reported through message 2, and the muxer dropped.
            if (currentPlayIndex + 1 >= videoUrl.size()) {
                if (ronMuxerHelper != null && state == 1) {
                    ronMuxerHelper.closeSaveFile();
                    MultiMediaBiz.save2Cover(outMp4Path, outMp4Name, 0);
                    updateProgress.obtainMessage(2,GduPlayerHelper.this.outMp4Path).sendToTarget();

                    ronMuxerHelper = null;
                    videoIndex = -1;
                    return;
                }
                videoIndex = 0;
            }
            playProgress = 0;
        }

        @Override
        public void getVideoHW(int videoWidth, int videoHeight) {
            // Frame size is passed to the renderer before frames arrive.
            surfaceViewHelper.myRender.update(videoWidth, videoHeight);
        }

        @Override
        public void yuvCb(byte[] buffer0, byte[] buffer1, byte[] buffer2, long ptsMsec) {
            surfaceViewHelper.myRender.update(buffer0, buffer1, buffer2);
            // The frame timestamp becomes the progress within the current clip.
            playProgress = ptsMsec;
        }

        @Override
        public void onPlayProgress(int plog) {

        }

        @Override
        public void dataCb(byte[] data, int size, long ptsMsec) {
            playProgress = ptsMsec;
            if (ronMuxerHelper != null) {
                // While saving, each data chunk is appended to the open muxer.
                ronMuxerHelper.saveFile(data, 0, size);
            }
        }
    };

    private long playProgress;
    /**
     * Total length of all clips in seconds, summed in updateVideoInfo.
     */
    int allTime = 0;

    /**
     * Message 1 is the progress tick from MyThread; message 2 carries the saved file path from
     * onComplete.
     */
    private Handler updateProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    RonLog.LogW("===============:" + currentPlayIndex);
                    // Skips the tick before any clip is prepared, when no durations are set, or
                    // when allPTS would make the division by zero.
                    if (currentPlayIndex < 0 || duration == null || allPTS <= 0) {
                        return;
                    }
                    // Milliseconds into the whole list are the fraction of the current clip
                    // played, times its length, plus the lengths of the earlier clips. With
                    // durations [5, 10], index 1, playProgress 2500 and allPTS 10000, that gives
                    // 2500*10*1000/10000 = 2500, plus 5000, for 7500 ms.
                    int c0 = (int) (playProgress * duration.get(currentPlayIndex) * 1000 / allPTS);
                    for (int i = 0; i < currentPlayIndex; i++) {
                        c0 += duration.get(i) * 1000;
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(c0);
                    }
                    // formatTime receives whole seconds.
                    String timeStr = videoEditHelper.formatTime(c0 / 1000);
                    cutTime.setText(timeStr);
                    RonLog.LogW("===============:" + timeStr);
                    if (isSaveData && mergeVideoProgressListener != null && allTime > 0) {
                        // Percentage of the total: c0 ms divided by allTime*10 is
                        // c0/(allTime*1000)*100. It is skipped when allTime is zero.
                        mergeVideoProgressListener.onProgress(c0 / (allTime * 10));
                    }
                    break;
                case 2:
                    if (mergeVideoProgressListener != null){
                        mergeVideoProgressListener.onMergeOver(msg.obj.toString());
                    }
                    break;
            }
        }
    };

    /**
     * Posts message 1 every 300 ms until stopThread sets isStop; the constructor clears isStop on
     * the new thread object.
     */
    private class MyThread extends RonThread {
        public MyThread() {
            isStop = false;
        }

        @Override
        public void run() {
            while (!isStop) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                updateProgress.sendEmptyMessage(1);
            }
        }
    }

    private VideoEditHelper videoEditHelper;

    /**
     * Must run before any playback call. It resets both indices to -1 and creates the player only
     * once. It also reuses an EditSurfaceViewHelper stored in the GLSurfaceView's tag, so each
     * surface keeps one helper.
     */
    public void initData(SeekBar seekBar, GLSurfaceView glSurfaceView, TextView cutTime) {
        currentPlayIndex = -1;
        videoIndex = -1;
        this.seekBar = seekBar;
        this.glSurfaceView = glSurfaceView;
        if (gduVideoPlayer == null) {
            gduVideoPlayer = new GduVideoPlayer();
        }
        if (glSurfaceView.getTag() == null) {
            surfaceViewHelper = new EditSurfaceViewHelper(this.glSurfaceView);
            glSurfaceView.setTag(surfaceViewHelper);
        } else {
            surfaceViewHelper = (EditSurfaceViewHelper) glSurfaceView.getTag();
        }
        this.cutTime = cutTime;
        if (videoEditHelper == null) {
            videoEditHelper = new VideoEditHelper();
        }
        // Clears the destroyed flag, so isDistroyed reports false after reinitialising.
        hadDistoryed = false;

    }

    private boolean hadDistoryed;

    /**
     * Threads are stopped before the player. The muxer field is cleared before closing, so any
     * later dataCb, which checks the field, no longer writes to it.
     */
    public void onDestory() {
        if (myPlayThread != null) {
            myPlayThread.stopThread();
            myPlayThread = null;
        }
        if (myThread != null) {
            myThread.stopThread();
        }
        stopVideo();
        if (ronMuxerHelper != null) {
            RonMuxerHelper muxer = ronMuxerHelper;
            ronMuxerHelper = null;
            muxer.closeSaveFile();
        }
        hadDistoryed = true;
    }

    public boolean isDistroyed() {
        return hadDistoryed;
    }

    private GduVideoPlayer gduVideoPlayer;
    private EditSurfaceViewHelper surfaceViewHelper;
    private MyThread myThread;
    private SeekBar seekBar;
    private GLSurfaceView glSurfaceView;
    private boolean isPlaying;

    private TextView cutTime;
    private List<String> videoUrl;
    private List<Integer> duration;
}
