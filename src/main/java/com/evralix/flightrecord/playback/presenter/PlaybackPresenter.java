/*
 * Replays a recorded flight line on a map view and shares it as a file. The constructor loads the
 * line from GlobalVariable and draws its first point and the whole path. playOrPause starts a
 * self-reposting Runnable that advances mCurrentIndex once every mPeriodTime milliseconds and
 * posts READ_RECORD, which the Handler turns into a showPoint call. showPoint draws the current
 * point, the part already flown, and progress on a 0 to 1000 scale. setSpeed changes the tick
 * period and setProgress seeks, and both act on the same fields the running loop reads. share
 * takes a map snapshot, has ShareRecordHelper write a PNG and an .xls, and offers the .xls through
 * a chooser; stop nulls the Handler, so it must be the last call.
 */
package com.evralix.flightrecord.playback.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.amap.api.maps.AMap;
import com.evralix.config.GduConfig;
import com.evralix.config.UavStaticVar;
import com.evralix.flightrecord.list.model.FlightRecordLine;
import com.evralix.flightrecord.list.model.FlightRecordPoint;
import com.evralix.flightrecord.playback.model.PlayMultiple;
import com.evralix.flightrecord.playback.view.IPlaybackView;
import com.evralix.flightrecord.utils.GlobalVariable;
import com.evralix.util.TimeUtil;
import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.util.List;

public class PlaybackPresenter implements IPlaybackPresenter {
    private IPlaybackView mPlaybackView;
    private Context mContext;
    private ShareRecordHelper mShareRecordHelper;
    /**
     * mCurrentIndex is the index of the point being shown, mPeriodTime is the tick length in
     * milliseconds, and mTotalPointNum is the number of points in the line.
     */
    private int mCurrentIndex = 0, mPeriodTime, mTotalPointNum;
    /**
     * Progress units per point, set to 1000 divided by the point count; for example, 250 points
     * give 4.0. It stays 0.0 when the line has no points.
     */
    private double mRateIndex;
    private boolean isPlay;
    private FlightRecordLine mFlightRecordLine;
    private Runnable mRunnable;
    private Handler mHandler;
    /**
     * Message code that the Handler maps to showPoint.
     */
    private final int READ_RECORD = 0x1;
    public PlaybackPresenter(Context context,IPlaybackView playbackView){
        mContext = context;
        mPlaybackView = playbackView;
        mShareRecordHelper = new ShareRecordHelper(context);
        initHandler();
        initData();
    }

    private void initHandler(){

        // The no-argument Handler binds to the Looper of the constructing thread, so the presenter
        // must be built on a thread that has one, such as the main thread.
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == READ_RECORD){
                    showPoint();
                }
            }
        };
    }

    private void initData() {
        mPlaybackView.getRecordIntent();
        mFlightRecordLine = GlobalVariable.mCurrentFlightRecordLine;
        // The total time is shown only when a current line is set.
        if(mFlightRecordLine!=null) {
            mPlaybackView.showTotalTime(TimeUtil.getTime(mFlightRecordLine.getTotalFlightTime(), "mm:ss"));
            if (mFlightRecordLine.getRecordPoints() != null && mFlightRecordLine.getRecordPoints().size() > 0) {
                mPlaybackView.showFlightPoint(mFlightRecordLine.getRecordPoints().get(0));
                mTotalPointNum = mFlightRecordLine.getRecordPoints().size();
                // Worked example: with 250 points and a rate of 4.0, index 100 shows progress 400.
                mRateIndex = (double) 1000 / mTotalPointNum;
                mPlaybackView.showAllRecordLine(mFlightRecordLine.getRecordPoints());
            }
        }
        // The default tick of 1000 ms matches ONE_TIMES.
        mPeriodTime = 1000;
        isPlay = false;
        if (mFlightRecordLine != null) {
            String time = TimeUtil.getTime(mFlightRecordLine.getTime(), "yyyy-MM-dd HH:mm:ss");
            mPlaybackView.showTitle(time);
        }
    }

    private void showPoint(){
        if(mFlightRecordLine!=null) {
            if (mFlightRecordLine.getRecordPoints() != null && mTotalPointNum > 0) {
                // Once the index passes the last point, playback rewinds to 0, switches to paused,
                // and resets the bar, then still draws point 0 below.
                if (mCurrentIndex >= mTotalPointNum) {
                    mCurrentIndex = 0;
                    isPlay = false;
                    mPlaybackView.showPlayIcon(isPlay);
                    mPlaybackView.showProgress(0);

                }
                FlightRecordPoint recordPoint = mFlightRecordLine.getRecordPoints().get(mCurrentIndex);
                mPlaybackView.showFlightPoint(recordPoint);
                // The flown part ends before the current point, so at index 0 it is empty.
                List<FlightRecordPoint> flightedList = mFlightRecordLine.getRecordPoints().subList(0, mCurrentIndex);
                mPlaybackView.showFlightedRecordLine(flightedList);
                // The cast truncates; for example, index 3 at a rate of 0.3 gives progress 0.
                mPlaybackView.showProgress((int)(mCurrentIndex * mRateIndex));
            }

        }
    }

    @Override
    public void playOrPause() {
        // Only the first call creates and starts the loop. Later calls just flip isPlay, and the
        // loop keeps rescheduling itself but skips ticks while paused.
        isPlay = !isPlay;
        mPlaybackView.showPlayIcon(isPlay);
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isPlay) {
                        // The index moves before the message is sent, so the first tick after
                        // starting at 0 shows point 1. showPoint reads the index when the message
                        // is handled.
                        mCurrentIndex++;
                        Message msg = new Message();
                        msg.what = READ_RECORD;
                        mHandler.sendMessage(msg);
                    }
                    // mPeriodTime is read on every reschedule, so a setSpeed call takes effect
                    // from the next tick.
                    mHandler.postDelayed(this, mPeriodTime);
                }
            };
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void stop() {
        // Removes any pending tick and drops the Handler, after which playOrPause and share would
        // have no Handler to post to.
        mHandler.removeCallbacks(mRunnable);
        mHandler = null;
        mRunnable = null;

    }

    @Override
    public void setSpeed(PlayMultiple multiple) {
        // Each step up divides the 1000 ms base tick, so 2X is 500 ms and 8X is 125 ms. A null
        // argument throws NullPointerException at the switch.
        switch (multiple){
            case HALF_TIMES:
                mPeriodTime = 2000;
                break;
            case ONE_TIMES:
                mPeriodTime = 1000;
                break;
            case TWO_TIMES:
                mPeriodTime = 500;
                break;
            case FOUR_TIMES:
                mPeriodTime = 250;
                break;
            case EIGHT_TIMES:
                mPeriodTime = 125;
                break;
            case SIXTEEN_TIMES:
                mPeriodTime = 60;
                break;
        }

    }

    @Override
    public void setProgress(int progress) {
        // Inverts the progress mapping: progress 400 at a rate of 4.0 gives index 100.
        mCurrentIndex = (int)(progress / mRateIndex);
        // mCurrentIndex is already overwritten even when this returns, so the next tick continues
        // from it and showPoint wraps it to 0.
        if (mCurrentIndex >=mFlightRecordLine.getRecordPoints().size()) {
            return;
        }

        mPlaybackView.showFlightPoint(mFlightRecordLine.getRecordPoints().get(mCurrentIndex));
        mPlaybackView.showFlightedRecordLine(mFlightRecordLine.getRecordPoints().subList(0, mCurrentIndex));
    }

    @Override
    public void share(FlightRecordLine  flightRecordLine){
        // Both map providers deliver the snapshot asynchronously to saveBitmapAndExportExcel.
        if (UavStaticVar.isAmap){
            getAMapBitmap(flightRecordLine);
        }else {
            getGoogleBitmap(flightRecordLine);
        }
    }

    private void getGoogleBitmap(final FlightRecordLine flightRecordLine) {
        GoogleMap googleMap = mPlaybackView.getGoogleMap();
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                saveBitmapAndExportExcel(bitmap,flightRecordLine);

            }
        });
    }

    private void getAMapBitmap(final FlightRecordLine flightRecordLine) {
        AMap aMap = mPlaybackView.getAMap();
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                saveBitmapAndExportExcel(bitmap,flightRecordLine);
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap,int i) {

            }
        });


    }

    private void saveBitmapAndExportExcel(final Bitmap bitmap, final FlightRecordLine flightRecordLine) {
        // Runs on the Handler's thread. The PNG is written first because exportExcel passes that
        // same temp.png path to the spreadsheet writer.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mShareRecordHelper.saveBitmap(bitmap,"temp.png");
                String excelName = mShareRecordHelper.exportExcel(flightRecordLine);
                shareMore(excelName);
            }
        });
    }

    private void shareMore(String excelName) {
        // Built from the same GduConfig parts as ShareRecordHelper's directory, so it names the
        // file exportExcel just wrote.
        String filePath = GduConfig.BaseDirectory + "/" + GduConfig.DroneFlogExcelFile + "/" + excelName;
        Intent shareIntent = new Intent();
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri apkUri=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(mContext, "com.evralix.pro2.fileProvider", new File(filePath));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加這一句表示對目標應用臨時授權該Uri所代表的文件
            shareIntent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(new File(filePath));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, apkUri);
        // The wildcard type lets any app that accepts a send handle the file.
        shareIntent.setType("*/*");
        Intent i = Intent.createChooser(shareIntent, "Flight path");
        mContext.startActivity(i);
    }

    @Override
    public FlightRecordLine getCurrentRecordLine() {
        return mFlightRecordLine;
    }


}
