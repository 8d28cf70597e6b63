/*
 * Shows one cloud media item as a video page: its cover, its title text, its total time, and, once
 * the file exists locally as downloaded or cached, playback in a VideoView. The two play check
 * boxes drive playback through one shared listener and keep each other in step, using the "ron"
 * tag to mark changes made by the code. A one-second runnable moves the seek bar and time label.
 * Handler message 1 hides the controls two seconds after they appear, and message 2 sets the total
 * time from a duration read on a background thread. initViews and initLisenter use the views that
 * findViews looks up, so findViews must run first. initViews registers with EventBus,
 * onDestroyView unregisters, and download events can mark the item as downloaded while the page is
 * open.
 */
package com.evralix.mvp_view.cloudmedia;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evralix.config.GduConfig;
import com.evralix.event.DownloadListEvent;
import com.evralix.event.DownloadListenerEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.pro2.R;
import com.evralix.util.RonStringUtils;
import com.evralix.util.ToastFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class CloudVideoDetailFragment extends BaseFragment {


    private TextView mTv_HeadTitle;
    private ImageView mIv_QuitPlay;
    private VideoView videoView;
    private ImageView imageViewCover;
    private TextView tvPlayTime, tvAllTime;
    private SeekBar seekBar;
    private CheckBox checkBox, smallCheck;
    private View ll_Control, mRl_videoview_head;
    private CheckBox changeSize;
    private Button exitFull;
    private View viewContent;
    private MultiMediaItemBean bean;
    private CloudVideoDetailActivity cloudVideoDetailActivity;
    private String path;
    //记录第一次播放
    private boolean hadPlay;
    private boolean isFinish;
    private boolean onpause;
    private View view_bottom;

    //过滤视频
    public FileFilter fileVideoFilter = new FileFilter() {
        public boolean accept(File file) {
            String tmp = file.getName().toLowerCase();
            if (tmp.endsWith(".mp4")) {
                return true;
            } else {
                return false;
            }
        }
    };


    @Override
    public void onDestroyView() {
        // Removes the position runnable and any pending hide message before playback stops, so
        // neither callback runs on this view after it is destroyed.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(runnable);
        handler.removeMessages(1);
        videoView.stopPlayback();
        super.onDestroyView();
    }


    /**
     * Message 1 hides the controls only while playing (checkBox checked) and while no fade is
     * running. Message 2 carries a whole number of seconds in obj. A failed read gives -1, and -1
     * / 1000 is 0 in integer division, so 0 seconds is shown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (checkBox.isChecked() && !showAnamationIsShow) showControlView(false);
                    break;
                case 2:
                    tvAllTime.setText(RonStringUtils.duration2Str((int) msg.obj));
                    break;
            }
        }
    };
    /**
     * True from the start to the end of a fade in showControlView; message 1 checks it so the
     * auto-hide never starts a second fade over a running one.
     */
    private boolean showAnamationIsShow = false;

    /**
     * Reposts itself before doing the rest of its work, so the loop keeps going until
     * removeCallbacks is called. The seek bar works in milliseconds and the label in seconds: a
     * position of 65400 ms sets progress 65400 and shows 65 seconds. Once isFinish is set, the bar
     * is pinned at its max.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            int currentPosition = videoView.getCurrentPosition();
            tvPlayTime.setText(RonStringUtils.duration2Str(currentPosition / 1000));
            handler.postDelayed(this, 1000);
            seekBar.setProgress(currentPosition);
            imageViewCover.setVisibility(View.GONE);
            if (isFinish == true) {
                seekBar.setProgress(seekBar.getMax());
            }
        }

    };

    @Override
    public void findViews(View view) {
        ll_Control = view.findViewById(R.id.ll_playVideo_control);
        mRl_videoview_head = view.findViewById(R.id.Rl_videoview_detail_head);
        mIv_QuitPlay = (ImageView) view.findViewById(R.id.iv_videoview_back);
        mTv_HeadTitle = (TextView) view.findViewById(R.id.tv_videoview_head_title);
        videoView = (VideoView) view.findViewById(R.id.videoView_VideoDetail);
        imageViewCover = (ImageView) view.findViewById(R.id.iv_videoCover);
        tvPlayTime = (TextView) view.findViewById(R.id.tv_videoDetail_playTime);
        tvAllTime = (TextView) view.findViewById(R.id.tv_videoDetail_allTime);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar_videoDetail);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox_videoDetail_play);
        smallCheck = (CheckBox) view.findViewById(R.id.checkbox_videoDetail_smallPlay);
        changeSize = (CheckBox) view.findViewById(R.id.checkbox_videoDetail_changeSize);

        // Stays hidden, but onConfigurationChanged still sets its checked state from code.
        changeSize.setVisibility(View.GONE);
        viewContent = view.findViewById(R.id.fl_videoDetail);
        exitFull = (Button) view.findViewById(R.id.btn_detailFrag_exitFull);
        view_bottom = view.findViewById(R.id.view_bottom);
        v_video_cover = view.findViewById(R.id.v_video_cover);


    }

    private View v_video_cover;

    @Override
    public void onResume() {
        super.onResume();
        // The header and control bar appear only after playback has been started once.
        mRl_videoview_head.setVisibility(hadPlay ? View.VISIBLE : View.GONE);
        ll_Control.setVisibility(hadPlay ? View.VISIBLE : View.GONE);

        // onPause sets onpause. On return the video is started, then after one second rewound to 0
        // and paused, so it sits stopped at its start. onPrepared clears the flag.
        if (onpause) {
            videoView.start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.seekTo(0);
                    videoView.pause();
                }
            }, 1000);

        }
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        cloudVideoDetailActivity = (CloudVideoDetailActivity) getActivity();
        // bean.duration is in milliseconds and is divided by 1000 for the first total-time label.
        // The background reads below may replace that label later.
        bean = (MultiMediaItemBean) getArguments().getSerializable("cloudkey");

//获取视频的时长单位秒

        tvAllTime.setText(RonStringUtils.duration2Str(bean.duration / 1000));
        view_bottom.setVisibility(View.GONE);
        setImageViewCover();


        // A cached copy reads from the VideoLocalCache folder, and a downloaded one from
        // MediaFileName. Each read runs off the main thread and posts message 2, so the label is
        // updated on the main thread.
        if (bean.isTransprintExit) {
            //已完成的
            new Thread(new Runnable() {
                @Override
                public void run() {
                    path = GduConfig.BaseDirectory + "/" + GduConfig.VideoLocalCache + "/" + bean.name;
                    int legnth = getMp4Legnth(path);
                    handler.obtainMessage(2, legnth / 1000).sendToTarget();
                }
            }).start();
        }
        if (bean.showHadDowned) {
            //已下载的
            new Thread(new Runnable() {
                @Override
                public void run() {
                    path = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName + "/" + bean.name;
                    int legnth = getMp4Legnth(path);
                    handler.obtainMessage(2, legnth / 1000).sendToTarget();
                }
            }).start();
        }

    }

    /**
     * Returns the file's duration in milliseconds from its metadata. It returns -1 on any
     * exception, including a missing file or a duration that parseInt cannot read. The finally
     * block always releases the retriever.
     */
    private int getMp4Legnth(String path) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int timeInt = Integer.parseInt(time);//ms
            return timeInt;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return -1;

    }

    /**
     * Sets the header title to the item's modified-time string and loads the cover image
     * asynchronously with the application's photo options.
     */
    private void setImageViewCover() {
        //设置图片
        String coverPath = bean.coverPath;

        mTv_HeadTitle.setText(bean.lastModified_Str);

        ImageLoader.getInstance().displayImage(bean.coverPath, imageViewCover, GduApplication.getSingleApp().getOptionsPhoto());
    }

    @Override
    public void initLisenter() {

        // Both play boxes share one listener, which tells them apart by view id.
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        smallCheck.setOnCheckedChangeListener(onCheckedChangeListener);
        // Setting isFinish pins the seek bar at its end. Unchecking checkBox runs the shared
        // listener, which pauses the video, allows the pager to scroll and mirrors false to
        // smallCheck.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                isFinish = true;
                checkBox.setChecked(false);
                smallCheck.setChecked(false);
                showControlView(true);
            }
        });

        changeSize.setOnCheckedChangeListener(onCheckedChangeListener);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                // The max is the duration in milliseconds, so getCurrentPosition maps straight to
                // progress. The runnable is removed before posting so only one copy of the loop
                // runs.
                seekBar.setMax(videoView.getDuration());
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);

                if (onpause)
                    onpause = false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user seek. The runnable's setProgress calls report fromUser
                // false and do not seek.
                if (fromUser)
                    videoView.seekTo(progress);


            }
        });

        v_video_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap shows the controls when the play button is hidden, which also schedules
                // the hide after two seconds. Otherwise it hides them at once, but only while
                // playing.
                if (checkBox.getVisibility() == View.GONE) {
                    showControlView(true);
                } else {
                    if (checkBox.isChecked()) showControlView(false);

                }
            }
        });

        mIv_QuitPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudVideoDetailActivity.Quit();
            }
        });

    }

    /**
     * true fades in from alpha 0 to 1, passes 1 to the activity's changeBottomHead and schedules
     * message 1 after 2000 ms. false removes that message, passes 0 and fades from 1 to 0. Views
     * are made visible when a fade in starts and gone when a fade out ends. Both fades last 500
     * ms.
     */
    private void showControlView(boolean b) {
        int allax = 0, fromPlayX = 1;
        if (b) {
            //显现
            cloudVideoDetailActivity.layoutBarAnimation.changeBottomHead((byte) 1);

            allax = 0;
            fromPlayX = 1;
            handler.sendEmptyMessageDelayed(1, 2000);
        } else {
            cloudVideoDetailActivity.layoutBarAnimation.changeBottomHead((byte) 0);

            handler.removeMessages(1);
            allax = 1;
            fromPlayX = 0;
        }


        alphaAnimation = new AlphaAnimation(allax, fromPlayX);
        alphaAnimation.setDuration(500);
        final boolean finalB = b;
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (finalB) {
                    ll_Control.setVisibility(View.VISIBLE);
                    mRl_videoview_head.setVisibility(View.VISIBLE);
                }
                showAnamationIsShow = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (finalB == false) {
                    ll_Control.setVisibility(View.GONE);
                    mRl_videoview_head.setVisibility(View.GONE);
                }
                showAnamationIsShow = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The control bar and header share one animation instance. checkBox gets its own, whose
        // listener only toggles its visibility.
        ll_Control.startAnimation(alphaAnimation);
        mRl_videoview_head.startAnimation(alphaAnimation);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(allax, fromPlayX);
        alphaAnimation2.setDuration(500);

        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (finalB) {
                    checkBox.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (finalB == false) {
                    checkBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        checkBox.startAnimation(alphaAnimation2);

    }


    private AlphaAnimation alphaAnimation;


    /**
     * A "ron" tag means the change came from code mirroring the other box, so the listener returns
     * before any playback logic and the mirror cannot loop back. Items that are neither downloaded
     * nor cached only get a toast, and checkBox is unchecked.
     */
    private CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getTag() != null && buttonView.getTag().toString().equals("ron"))
                // ron the programe to change
                return;
            if (!bean.showHadDowned && !bean.isTransprintExit) {
                //其他的不再能进行播放
                ToastFactory.toastShort(getActivity(), R.string.can_not_paly_no_download);
                checkBox.setChecked(false);
                return;
            }


            if (buttonView != changeSize) {
                if (isChecked) {
                    // On first play, a null path means no background read has set it yet. In that
                    // case it defaults to the MediaFileName folder and reads the duration on this
                    // thread. Later checks only resume the video.
                    if (!hadPlay) {
                        if (path == null) {
                            path = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName + "/" + bean.name;
                            int legnth = getMp4Legnth(path);
                            handler.obtainMessage(2, legnth / 1000).sendToTarget();
                        }


                        videoView.setVideoPath(path);
                        videoView.start();
                        hadPlay = true;

                    } else videoView.start();
                    // The pager's scroll is turned off while playing and back on when paused.
                    cloudVideoDetailActivity.viewPagerCanScroll(false);

                    showControlView(false);
                    isFinish = false;
                } else {
                    videoView.pause();
                    cloudVideoDetailActivity.viewPagerCanScroll(true);
                }

            }
            // changeSize asks for landscape or portrait, pausing first and resuming only if the
            // video was playing. Each play box shows the bars when the video is not playing, then
            // copies its state to the other box under the "ron" tag. The tag is cleared afterwards
            // so user taps are handled again.
            switch (buttonView.getId()) {
            case R.id.checkbox_videoDetail_changeSize:

                boolean isPlay = videoView.isPlaying();
                videoView.pause();
                if (isChecked)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (isPlay)
                    videoView.start();
                break;
            case R.id.checkbox_videoDetail_play:

                if (!videoView.isPlaying()) {
                    ll_Control.setVisibility(View.VISIBLE);
                    mRl_videoview_head.setVisibility(View.VISIBLE);
                }
                smallCheck.setTag("ron");
                smallCheck.setChecked(isChecked);
                smallCheck.setTag(null);
                break;
            case R.id.checkbox_videoDetail_smallPlay:
                if (!videoView.isPlaying()) {
                    ll_Control.setVisibility(View.VISIBLE);
                    mRl_videoview_head.setVisibility(View.VISIBLE);
                }
                checkBox.setTag("ron");
                checkBox.setChecked(isChecked);
                checkBox.setTag(null);
                break;
            default:
                break;
        }
    }

};

/**
 * Landscape makes the video container fill its parent, passes 0 to changeBottomHead and hides
 * view_bottom. Portrait restores wrap-content height, passes 1 and shows view_bottom. changeSize
 * is set under the "ron" tag, so the listener returns early and no new orientation is requested.
 */
@Override
public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        cloudVideoDetailActivity.layoutBarAnimation.changeBottomHead((byte) 0);
        changeViewParams(true);
        changeSize.setTag("ron");
        changeSize.setChecked(true);
        changeSize.setTag(null);
        view_bottom.setVisibility(View.GONE);
    } else {

        changeViewParams(false);
        cloudVideoDetailActivity.layoutBarAnimation.changeBottomHead((byte) 1);
        changeSize.setTag("ron");
        changeSize.setChecked(false);
        changeSize.setTag(null);
        view_bottom.setVisibility(View.VISIBLE);
    }

}

/**
 * Width always matches the parent, and only the height changes. setLayoutParams is called so the
 * edited params are applied.
 */
private void changeViewParams(boolean isFull) {
    ViewGroup.LayoutParams layoutParams = viewContent.getLayoutParams();
    if (isFull) {
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    } else {
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    viewContent.setLayoutParams(layoutParams);

}


@Override
public int getContentView() {
    return R.layout.fragment_video_detail;
}


    private int heightSport;

    /**
     * Unchecking smallCheck while playing pauses the video through the shared listener and mirrors
     * the change to checkBox. The cover is shown again, and onpause tells onResume to rewind.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (videoView.isPlaying())
            smallCheck.setChecked(false);

        showControlView(true);

        imageViewCover.setVisibility(View.VISIBLE);
        onpause = true;
    }


    /**
     * Holds the list from the latest DownloadListEvent. It stays null until the first event
     * arrives.
     */
    private ArrayList<MultiMediaItemBean> downList;

    /**
     * Only type 4 is handled. If any listed item has the same path as this one, bean.showHadDowned
     * is set, so the play guard in the listener now passes.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(DownloadListenerEvent event) {
        int type = event.getType();
        if (type == 4) {
            if (downList == null) return;
            for (MultiMediaItemBean multiMediaItemBean : downList) {
                if (multiMediaItemBean.path.equals(bean.path)) {
                    bean.showHadDowned = true;
                    break;
                }
            }
        }
    }

    /**
     * Replaces the previous list with the one in the event.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(DownloadListEvent event) {
        downList = event.getDownList();

    }
}
