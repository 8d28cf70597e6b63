/*
 * Settings panel for a running live stream, with a microphone toggle, a background music chooser
 * and a stop button that needs two taps. Microphone and music choices are kept in local fields.
 * They are reported to OnLiveSetListener together in musicAndMicroChange when the panel closes
 * through stop or cancel, and a stop from the chooser is reported at once. The music list is shown
 * only while the microphone is off and setvibility has allowed it; turning the microphone on stops
 * music and marks it closed.
 */
package com.evralix.mvp_view.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evralix.pro2.R;
import com.evralix.util.permissions.PermissionHelp;

import me.lake.librestreaming.model.LiveType;

public class LiveSetView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private LinearLayout mRecordPermissionLayout;

    private ImageView mMicroToggleImageView, mCancelImageView;

    private Button mStopLiveButton;

    private LiveBackMusicView mLiveBackMusicView;

    /**
     * Counts stop taps: at 0 the next tap only asks for confirmation, and at 1 it ends the live.
     */
    private int mStopClickNum;
    private String mBackMusicPath;

    private boolean isMicroClosed;
    private boolean isVisibale;

    /**
     * Chosen list position; position 0 marks music as off, and cancel reselects this position.
     */
    private int mBackMusicPosition;

    public LiveSetView(Context context) {
        this(context, null);
    }

    public LiveSetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Starts with the microphone off, matching the off image set in initView.
        this.isMicroClosed = true;
        mPermissionHelp = new PermissionHelp(mContext);
        initView();
        initListener();
    }

    private boolean isMusicClosed;

    public interface OnLiveSetListener {

        void onStopLive();

        void onMicroClosed(boolean value);

        void onMusicClosed(boolean value, String musicPath);
    }

    private OnLiveSetListener mOnLiveSetListener;

    public void setOnLiveSetListener(OnLiveSetListener onLiveSetListener) {
        this.mOnLiveSetListener = onLiveSetListener;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
            // Showing also refreshes the music view's current selection.
            mLiveBackMusicView.showCurrentMusic();
        } else {
            setVisibility(GONE);
        }
    }

    public void setBackMusicList(LiveType liveType) {
        //腾讯直播不支持音乐
        if (liveType == LiveType.TENCENT_LIVE) {
            // Only hides; other live types leave the music view as it is.
            mLiveBackMusicView.setVisibility(GONE);
        }
    }

    private void initListener() {
        mMicroToggleImageView.setOnClickListener(this);
        mStopLiveButton.setOnClickListener(this);
        mCancelImageView.setOnClickListener(this);
        initMusicChooseListener();
    }

    private void initMusicChooseListener() {
        mLiveBackMusicView.setOnLiveBackMusicChooseListener(new LiveBackMusicView.OnLiveBackMusicChooseListener() {
            @Override
            public void onMusicChoose(int position, String musicName, boolean isStop) {
                mBackMusicPosition = position;
                mBackMusicPath = musicName;
                //传入当前选择的音乐信息
                if (position != 0) {
                    isMusicClosed = false;
                } else {
                    isMusicClosed = true;
                }
                // A stop from the chooser is reported at once with music not closed, instead of
                // waiting for the panel to close.
                if (isStop) {
                    mOnLiveSetListener.onMusicClosed(false, mBackMusicPath);
                }
            }
        });
    }

    private PermissionHelp mPermissionHelp;

    private void initView() {

        LayoutInflater.from(mContext).inflate(R.layout.view_live_set, this);

        mRecordPermissionLayout = (LinearLayout) this.findViewById(R.id.record_permission_layout);

        mMicroToggleImageView = (ImageView) this.findViewById(R.id.microphone_toggle_imageview);
        mStopLiveButton = (Button) this.findViewById(R.id.stop_live_button);
        mCancelImageView = (ImageView) this.findViewById(R.id.cancel_live_set_imageview);
        mLiveBackMusicView = (LiveBackMusicView) this.findViewById(R.id.live_back_music_view);

        mMicroToggleImageView.setImageResource(R.drawable.off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.microphone_toggle_imageview:
                // With the microphone on, a tap turns it off and shows the music list; with it
                // off, a tap turns it on, stops music and hides the list. The list is touched only
                // when setvibility allowed it.
                if (!isMicroClosed) {
                    closeMicro();
                    //显示音乐列表
                    if (isVisibale) {
                        mLiveBackMusicView.setVisibility(VISIBLE);
                    }
                } else {
                    openMicro();
                    stopMusic();
                    //隐藏音乐列表
                    if (isVisibale) {
                        mLiveBackMusicView.setVisibility(View.GONE);
                    }
                    isMusicClosed = true;
                }
                break;
            case R.id.stop_live_button:
                // The first tap changes the label to a confirm prompt. The second resets the count
                // and label, hides the panel, reports microphone and music state, and then stops
                // the live.
                if (mStopClickNum == 0) {
                    mStopLiveButton.setText(R.string.Label_Live_Stop_Check);
                    mStopClickNum++;
                } else {
                    mStopClickNum = 0;
                    setVisibility(GONE);
                    //确定结束直播
                    musicAndMicroChange(false, isMicroClosed);
                    mStopLiveButton.setText(R.string.Label_Live_Stop);
                    mOnLiveSetListener.onStopLive();
                }

                break;
            case R.id.cancel_live_set_imageview:
                // Cancel drops a pending stop confirmation, so the next stop again needs two taps.
                mStopClickNum = 0;
                mStopLiveButton.setText(R.string.Label_Live_Stop);
                setVisibility(GONE);
                //停止切换音乐，还原到原来的音乐
                musicAndMicroChange(true, isMicroClosed);
                break;
        }
    }

    /**
     * Stores whether the music list may be shown, which the microphone toggle checks before
     * changing its visibility.
     */
    public void setvibility(boolean visibale) {
        this.isVisibale = visibale;
        mLiveBackMusicView.setVisibility(visibale ? View.VISIBLE : View.GONE);
    }

    /**
     * Reports microphone state, then music state, and stops playback. When value is true and the
     * microphone is off, it reselects the position saved in mBackMusicPosition; stop passes false
     * and cancel passes true.
     */
    private void musicAndMicroChange(boolean value, boolean microClosed) {
        mOnLiveSetListener.onMicroClosed(microClosed);
        mOnLiveSetListener.onMusicClosed(isMusicClosed, mBackMusicPath);
        stopMusic();
        //选择之前选中的音乐
        if (value) {
            if (microClosed) {
                mLiveBackMusicView.selectMusic(mBackMusicPosition, true, false);
            }
        }
    }

    public void setDefaultMusic(int defaultPos, boolean enableBackMusic) {
        mLiveBackMusicView.setDefaultMusic(defaultPos, enableBackMusic, true);
    }

    //停止音乐播放
    private void stopMusic() {
        mLiveBackMusicView.stopMusic();
    }

    //关闭麦克风
    private void closeMicro() {
        // Turning the microphone off marks music as not closed, so the next report sends the
        // chosen music path as active.
        isMicroClosed = true;
        isMusicClosed = false;
        mMicroToggleImageView.setImageResource(R.drawable.off);
    }

    //打开麦克风
    private void openMicro() {
        isMicroClosed = false;
        mMicroToggleImageView.setImageResource(R.drawable.on);
    }

}
