/*
 * Shows a drone's photos and videos in a landscape screen with two pager pages and downloads the
 * user's selection from the drone. Tapping a tab or swiping changes the current page, and the
 * selection mode slides a header and footer bar in over the list. The download button collects the
 * selected items, posts a DronDownloadEvent carrying the current fragment and the helper, and
 * starts DroneDownlaodService. Progress comes back through downloadListener and through EventBus
 * DownloadListenerEvent types 1, 3, 4, 5 and 6, and these update the counters, the arrow animation
 * and the pages. The static isDowning flag is shared with those paths, and back navigation reads
 * it to ask before it leaves during a download.
 */
package com.evralix.mvp_view.cloudmedia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.GlobalVariableTest;
import com.evralix.config.GduConfig;
import com.evralix.event.DownloadListEvent;
import com.evralix.event.DownloadListenerEvent;
import com.evralix.event.DronDownloadEvent;
import com.evralix.event.ImageEmptyEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.helper.LandMediaFragmentDownloadHelper;
import com.evralix.pro2.R;
import com.evralix.server.DroneDownlaodService;
import com.evralix.usb_lib.AccessoryEngine;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.views.CursorView;
import com.evralix.views.GduViewPager;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class DroneMultimediaLandActivity extends BaseFragActivity {


    private long downLoadID = -1;


    /**
     * Static, so it is shared by every instance of this activity. Starting a download sets it
     * true, downloadType(true), cancel, timeout and finished events set it false, and back() reads
     * it.
     */
    public static boolean isDowning = false;
    /**
     * Lets ImageEmptyEvent start the video page's drone load only once per initViews call.
     */
    private boolean isFirstEnter = true;

    /**
     * The case 6 event handler appends an event file path to this directory and to the video one,
     * and deletes the file if it exists.
     */
    private final String OUTPATHImg = GduConfig.BaseDirectory + "/" + GduConfig.ImageTempFileName + "/";
    private final String OUTPATHVideo = GduConfig.BaseDirectory + "/" + GduConfig.VideoLocalCache + "/";
    private Animation animationArrow;
    private DialogUtils dialogUtils;
    /**
     * Assigned only by the DownloadListEvent handler. Its size is the total used by the progress
     * counters and percentages, and it can be null until that event arrives.
     */
    private ArrayList<MultiMediaItemBean> downList;


    /**
     * Rebuilt from scratch on every download click, so an earlier selection never carries over.
     */
    private ArrayList<MultiMediaItemBean> downListSelect;

    private TextView LabelPhoto;
    private TextView LabelVideo;

    private GduViewPager viewPager;//多页面时进行页面切换

    private CursorView mTab_CursorView;

    private TextView labelSelectTitle;

    private View selecting_fl;

    private View selecting_bottom;

    private ImageView mIv_DonwFromDrone;

    private ImageView mIv_Delete2Drone;

    private View mCover_Title;

    private View mCover_Viewpager;

    private TextView numDownload;

    private TextView speedDownload;

    private TextView tv_cloud_download_num_continue;

    private TextView tv_cloud_download_speed_continue;

    private ProgressBar progressDownload;

    private ProgressBar cloud_progress_donwload_continue;

    private RelativeLayout rl_progress_continue;

    private ImageButton downloadManageBtn;

    private ImageView downloadManageBtnBox;

    private ImageView downloadManageBtnArrow;

    private RelativeLayout downloadManageBtnRl;

    private MediaDownloadManageView mediaDownloadManageView;


    /**
     * The fragment of the page on screen. onPageSelected reassigns it, and the click, dialog and
     * selection code act on it.
     */
    private LandMediaFragment currentFrag;

    /**
     * Filled lazily by the adapter's getItem, indexed by page position (0 photos, 1 videos), so an
     * entry stays null until that page has been created.
     */
    public LandMediaFragment[] fragments;

    private LandMediaFragmentDownloadHelper helper;

    @Override
    public int getContentView() {
        return R.layout.activity_land_multimedia;
    }

    @Override
    public void findViews() {
        // When the global flag is set, the screen is locked to reverse landscape before any views
        // are read.
        if (GlobalVariableTest.isRotate180) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        viewPager = (GduViewPager) findViewById(R.id.viewPager_land_media);
        LabelPhoto = (TextView) findViewById(R.id.tv_labelPhoto);
        LabelVideo = (TextView) findViewById(R.id.tv_labelVideo);

        mTab_CursorView = (CursorView) findViewById(R.id.cv_photo2video_tablayout_cursor);

        labelSelectTitle = (TextView) findViewById(R.id.tv_LabelSelecting);

        selecting_fl = findViewById(R.id.fl_selecting_layout);

        selecting_bottom = findViewById(R.id.Rl_bottom_selelct);

        mIv_DonwFromDrone = (ImageView) findViewById(R.id.iv_cloud_donwFromDrone);

        mIv_Delete2Drone = (ImageView) findViewById(R.id.iv_cloud_delete2Drone);

        mCover_Title = findViewById(R.id.title_cover);

        mCover_Viewpager = findViewById(R.id.viewPager_cover);

        numDownload = (TextView) findViewById(R.id.tv_cloud_download_num);

        speedDownload = (TextView) findViewById(R.id.tv_cloud_download_speed);

        progressDownload = (ProgressBar) findViewById(R.id.cloud_progress_donwload);

        rl_progress_continue = (RelativeLayout) findViewById(R.id.rl_progress_continue);

        downloadManageBtn = (ImageButton) findViewById(R.id.download_manage_btn);

        downloadManageBtnArrow = (ImageView) findViewById(R.id.download_manage_btn_arrow);

        downloadManageBtnRl = (RelativeLayout) findViewById(R.id.download_manage_btn_rl);


        tv_cloud_download_num_continue = (TextView) findViewById(R.id.tv_cloud_download_num_continue);

        cloud_progress_donwload_continue = (ProgressBar) findViewById(R.id.cloud_progress_donwload_continue);

        tv_cloud_download_speed_continue = (TextView) findViewById(R.id.tv_cloud_download_speed_continue);


        AccessoryEngine.HadGetIMGData = true;
    }

    /**
     * Slides the top bar in from -HeadHeight to 0 and the bottom bar in from +HeadHeight to 0 over
     * 500 ms, or the reverse when closing. With HeadHeight of 60 px, for example, the top bar
     * opens from y=-60 to 0.
     */
    private void showSelect(boolean open) {
        final int HeadHeight = getResources().getDimensionPixelOffset(R.dimen.HeadHeight_LandMedia);
        TranslateAnimation animationT;
        TranslateAnimation animationB;

        if (open) {
            // Returns when the bars are already in the requested state, so repeated calls do not
            // restart the slide.
            if (selecting_fl.getVisibility() == View.VISIBLE) {
                return;
            }
            animationT = new TranslateAnimation(0, 0, -1 * HeadHeight, 0);
            animationB = new TranslateAnimation(0, 0, HeadHeight, 0);

        } else {
            if (selecting_fl.getVisibility() != View.VISIBLE) {
                return;
            }
            animationT = new TranslateAnimation(0, 0, 0, -1 * HeadHeight);
            animationB = new TranslateAnimation(0, 0, 0, HeadHeight);

        }

        animationB.setDuration(500);
        animationB.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // On opening, the bar is made visible at the start so the slide can be seen. On
                // closing, it is hidden only at the end so it stays visible while it slides out.
                if (open) {
                    selecting_bottom.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!open) {
                    selecting_bottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationT.setDuration(500);
        animationT.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (open) {
                    selecting_fl.setVisibility(View.VISIBLE);
                    // The title follows the page: picture wording when the current fragment is the
                    // first page, video wording otherwise.
                    labelSelectTitle.setText(currentFrag == fragments[0] ? getString(R.string.Label_SelelctPicture) : getString(R.string.Label_SelelctVideo));
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!open) {
                    selecting_fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        selecting_fl.startAnimation(animationT);
        selecting_bottom.startAnimation(animationB);
    }

    @Override
    public void initViews() {


        isFirstEnter = true;

        dialogUtils = new DialogUtils(DroneMultimediaLandActivity.this);


        helper = new LandMediaFragmentDownloadHelper(DroneMultimediaLandActivity.this);

        // Must exist before setAdapter, because getItem stores each new page into this array.
        fragments = new LandMediaFragment[2];

        viewPager.setAdapter(fragmentStatePagerAdapter);

        // May still be null here. getItem(0) also assigns currentFrag when it is null, so the
        // photo page becomes current either way.
        currentFrag = fragments[0];

        mTab_CursorView.setCursorView(View.inflate(this, R.layout.camera_cursor_tab, null), 2);

        // Starts in the idle layout: progress views and covers hidden, download icon shown.
        downloadType(true);

        mediaDownloadManageView = new MediaDownloadManageView(DroneMultimediaLandActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        selecting_bottom.setVisibility(View.GONE);

        // Registers the event handlers below. onDestroy unregisters them.
        EventBus.getDefault().register(this);

        // Gives the speed calculation a start time before the first onStart resets it.
        mPreviousTime = System.currentTimeMillis();

        // A stored "isVideo" flag reopens the screen on the video page. Event cases 1, 4 and 5
        // clear the flag.
        if(SPUtils.getBoolean(DroneMultimediaLandActivity.this,"isVideo")){
            viewPager.setCurrentItem(1);
            mTab_CursorView.scrollToPosition(1);
            LabelPhoto.setTextColor(getResources().getColor(R.color.color_noSelect_LandMedia));
            LabelVideo.setTextColor(getResources().getColor(R.color.color_Select_LandMedia));
            // The select title is set 100 ms later through the handler, and not at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    labelSelectTitle.setText(getString(R.string.Label_SelelctVideo));
                }
            },100);
        }

    }

    @Override
    public void initLisenter() {
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Only the cursor and the pager are moved here. The label colours are updated by
            // onPageSelected.
            case R.id.tv_labelPhoto:
                mTab_CursorView.scrollToPosition(0);
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.tv_labelVideo:
                mTab_CursorView.scrollToPosition(1);
                viewPager.setCurrentItem(1, true);
                break;
            // Both the select and the cancel controls toggle, so ChangeSelectState decides from
            // the bar's visibility whether to open or close.
            case R.id.tv_selectType:
                ChangeSelectState();
                break;
            case R.id.tv_cancelSelect:
                ChangeSelectState();
                break;
            case R.id.iv_cloud_donwFromDrone:
                // Keeps the items that are selected and have a non-empty path. With 5 items, 3
                // selected and one of those without a path, the list holds 2 and the counter shows
                // "1/2".
                downListSelect = new ArrayList<>();
                for (int i = 0; i < currentFrag.adapterMultiMediaRecycler.data.size(); i++) {
                    MultiMediaItemBean itemData = currentFrag.adapterMultiMediaRecycler.data.get(i);
                    if (itemData.isSelect && !TextUtils.isEmpty(itemData.path)) {
                        downListSelect.add(itemData);
                    }
                }
                // The counter is written before already-downloaded items are filtered out, so it
                // can show a larger total than is later queued.
                numDownload.setText("1/" + downListSelect.size());
                //为空提示
                if (downListSelect.size() == 0) {
                    // Nothing selectable: a content-only dialog asks the user to pick a picture or
                    // video, and nothing is queued.
                    initDialogShow(false);
                    downListSelect.clear();
                    break;
                }
                // Drops the items already marked as downloaded. If every selected item was marked,
                // only a toast is shown.
                Iterator<MultiMediaItemBean> iterator = downListSelect.iterator();
                while (iterator.hasNext()) {
                    MultiMediaItemBean bean = iterator.next();
                    if (bean.showHadDowned) {
                        iterator.remove();
                    }
                }
                if (downListSelect.size() == 0) {
                    dialogUtils.Toast(getString(R.string.Label_Cloud_Media_Have_downloaded));
                    return;
                }
                // currentFrag is read when the runnable runs, 100 ms later, not at the moment of
                // the click.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new DronDownloadEvent(currentFrag, helper));
                    }
                }, 100);

                // After queuing, the screen leaves selection mode: the bars slide away, paging is
                // re-enabled and the header stops consuming touches.
                isDowning = true;
                startService(new Intent(DroneMultimediaLandActivity.this, DroneDownlaodService.class));
                showSelect(false);
                viewPager.setNoScroll(false);
                selecting_fl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;//不拦截
                    }
                });
                selecting_fl.setVisibility(View.GONE);
                dialogUtils.Toast(getString(R.string.Label_Cloud_Media_add_download));
                break;


            case R.id.iv_cloud_delete2Drone:
                currentFrag.delelte(this);

                break;

            // Both the plain button and the animated-arrow container open the same download
            // manager view.
            case R.id.download_manage_btn:
            case R.id.download_manage_btn_rl:

                mediaDownloadManageView.show();

                break;


            default:
                break;
        }
    }

    /**
     * With true, the text is formatted with the size of downList, so downList must be set. With
     * false, it only asks the user to select a picture (type 1) or a video (any other type).
     */
    public void initDialogShow(boolean isOnlyContentNum) {
        GeneralDialog dialog = new GeneralDialog(DroneMultimediaLandActivity.this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {

            }

            @Override
            public void negativeOnClick() {

            }
        };
        dialog.setOnlycontent();

        if (isOnlyContentNum) {
            String content = getString(currentFrag.type == 1 ? R.string.DownPicDialogContent : R.string.DownVideoDialogContent, downList.size());
            dialog.setContentText(content);
        } else {
            String content = getString(currentFrag.type == 1 ? R.string.PleaseSelectPicture : R.string.PleaseSelectVideo);
            dialog.setContentText(content);
        }
        dialog.show();
    }


    /**
     * Single-button warm-prompt dialog with the download notice text. Its buttons do nothing
     * beyond what GeneralDialog does itself.
     */
    public void initOnlyButton() {
        GeneralDialog dialog = new GeneralDialog(DroneMultimediaLandActivity.this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {

            }

            @Override
            public void negativeOnClick() {

            }
        };
        dialog.setOnlyButton();
        dialog.setTitleText(getResources().getString(R.string.WarmPrompt));
        dialog.setContentText(getResources().getString(R.string.Label_Cloud_Media_download_dialog));
        dialog.show();
    }


    /**
     * Uses the visibility of the top bar as the selection state.
     */
    private void ChangeSelectState() {
        if (selecting_fl.getVisibility() == View.GONE) {
            // Selection opens only when the current fragment has data. The touch-consuming
            // listener below is installed even when it does not, while the bar stays hidden.
            if (currentFrag.isHasData()) {
                currentFrag.changeSelectType(true);
                showSelect(true);
                viewPager.setNoScroll(true);
            }
            selecting_fl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true consumes touches on the bar, so they do not pass through to
                    // the views beneath it.
                    return true;//拦截
                }
            });
        } else {
            // Closing clears the fragment's selection mode, slides the bars out, re-enables paging
            // and lets touches through again.
            currentFrag.changeSelectType(false);
            showSelect(false);
            viewPager.setNoScroll(false);
            selecting_fl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;//不拦截
                }
            });
        }
    }

    /**
     * The callback handles no messages. The handler is used only for postDelayed runnables on the
     * main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Two pages: position 0 is created with key 1 (photos) and position 1 with key 2 (videos).
     * Each new fragment is stored in fragments[position].
     */
    private FragmentPagerAdapter fragmentStatePagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            LandMediaFragment frag;
            switch (position) {
                case 0:
                    frag = new LandMediaFragment();
                    Bundle dataPhoto = new Bundle();
                    dataPhoto.putInt("key", 1);
                    frag.setArguments(dataPhoto);
                    // Keeps currentFrag pointing at the photo page when getItem(0) runs after
                    // initViews has copied a still-null entry.
                    if (currentFrag == null) {
                        currentFrag = frag;
                    }
                    break;
                case 1:
                    frag = new LandMediaFragment();
                    Bundle dataVideo = new Bundle();
                    dataVideo.putInt("key", 2);
                    frag.setArguments(dataVideo);

                    break;
                default:
                    frag = new LandMediaFragment();
                    Bundle dataPhoto2 = new Bundle();
                    dataPhoto2.putInt("key", 2);
                    frag.setArguments(dataPhoto2);
                    break;
            }

            fragments[position] = frag;

            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            // Fixed at two, so getItem only sees positions 0 and 1 and the array of length 2 is
            // never indexed past its end.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE reports every page as changed whenever notifyDataSetChanged is called.
            return PagerAdapter.POSITION_NONE;

        }

    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // currentFrag is taken from the array, so it is the fragment that getItem stored for
            // this position.
            currentFrag = fragments[position];

            switch (position) {
                case 0:
                    mTab_CursorView.scrollToPosition(0);
                    LabelVideo.setTextColor(getResources().getColor(R.color.color_noSelect_LandMedia));
                    LabelPhoto.setTextColor(getResources().getColor(R.color.color_Select_LandMedia));
                    break;
                case 1:
                    mTab_CursorView.scrollToPosition(1);
                    LabelPhoto.setTextColor(getResources().getColor(R.color.color_noSelect_LandMedia));
                    LabelVideo.setTextColor(getResources().getColor(R.color.color_Select_LandMedia));

                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Asks for confirmation. Only the positive button acts: it removes all service tasks, restores
     * the idle layout, stops the arrow animation, clears isDowning and, when isExit is true,
     * finishes the activity. The negative button leaves the download running.
     */
    private void canceldownLoad(final boolean isExit, String contentText) {
        GeneralDialog dialog = new GeneralDialog(DroneMultimediaLandActivity.this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                DroneDownlaodService.removeAllTask();
                downloadType(true);
                if (animationArrow != null) {
                    animationArrow.cancel();
                    animationArrow.reset();
                }
                DroneMultimediaLandActivity.isDowning = false;
                downloadManageBtnArrow.clearAnimation();
                if (isExit) {
                    finish();
                }
            }

            @Override
            public void negativeOnClick() {
            }
        };
        dialog.setOnlycontent();
        dialog.setContentText(contentText);
        dialog.show();
    }

    /**
     * Start time of the current file, reset in onStart and used by onProgress to work out the
     * speed.
     */
    long mPreviousTime = 0;
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception exception) {
            // Any single error cancels every request in the application's download queue and
            // zeroes the bar.
            GduApplication.getSingleApp().downloadQueue.cancelAll();
            progressDownload.setProgress(0);
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            // what is the 1-based index of the file in downList, so the counter reads, for
            // example, "2/4" for the second of four files.
            downloadType(false);
            numDownload.setText(what + "/" + downList.size());
            mPreviousTime = System.currentTimeMillis();
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            // Overall percentage: each finished file adds 100 and the current one adds its own
            // progress, then the total is divided by the number of files. For file 2 of 4 at 50%,
            // (1*100+50)/4 = 37.
            progressDownload.setProgress(((what - 1) * 100 + progress) / downList.size());
            cloud_progress_donwload_continue.setProgress(((what - 1) * 100 + progress) / downList.size());
            long time = System.currentTimeMillis();
            // Elapsed whole seconds from integer division, forced to at least 1 so the division
            // below cannot be by zero. 1999 ms gives 1.
            long interval = (time - mPreviousTime) / 1000;
            //计算下载速度
            interval = (interval == 0) ? (interval + 1) : interval;
            // fileCount divided by the seconds, then by 1024 for KB/s. Values of 512 KB/s or more
            // are shown in MB/s: 3,145,728 over 2 s gives 1536 KB/s, shown as "1.5MB/s".
            double sp = fileCount * 1.0 / interval;//下载速度
            sp = sp / 1024;
            DecimalFormat df = new DecimalFormat("##.#");
            if (sp >= 512) {
                sp = sp / 1024;
                speedDownload.setText(df.format(sp) + "MB/s");
                tv_cloud_download_speed_continue.setText(df.format(sp) + "MB/s");
            } else {
                speedDownload.setText(df.format(sp) + "KB/s");
                tv_cloud_download_speed_continue.setText(df.format(sp) + "KB/s");
            }
            numDownload.setText(what + "/" + downList.size());
            tv_cloud_download_num_continue.setText(what + "/" + downList.size());
        }

        @Override
        public void onFinish(int what, String filePath) {

            // The last file (what equals the list size) resets the helper's counter and restores
            // the idle layout. Any other file starts the next download through the helper.
            if (what == downList.size()) {
                helper.count = 0;
                downloadType(true);
            } else {
                helper.startDownLoad();
                // The finished item is marked as downloaded only when its path equals the reported
                // file path. what is 1-based, so it is found at index what - 1.
                if (TextUtils.equals(downList.get(what - 1).path, filePath)) {
                    downList.get(what - 1).showHadDowned = true;
                }
            }
        }

        @Override
        public void onCancel(int what) {
            // A cancel only clears the flag. The layout is restored by canceldownLoad or by the
            // event handler.
            isDowning = false;
        }


    };


    @Subscribe(threadMode = ThreadMode.MainThread)//ui线程
    public void onEventMainThread(DownloadListenerEvent event) {
        // The manager view is refreshed for every event type before the switch.
        mediaDownloadManageView.refresh();
        switch (event.getType()) {
            // Type 3 shows the arrow container with its looping animation and marks a download in
            // progress. The check on GONE starts the animation only once while the container is
            // hidden.
            case 3:
                if (downloadManageBtnRl.getVisibility() == View.GONE) {
                    downloadManageBtnRl.setVisibility(View.VISIBLE);
                    downloadManageBtn.setVisibility(View.GONE);
                    //箭头动画
                    animationArrow = AnimationUtils.loadAnimation(DroneMultimediaLandActivity.this, R.anim.translate_download_arrow);
                    //启动动画
                    downloadManageBtnArrow.startAnimation(animationArrow);
                    isDowning = true;
                }
                break;
            // Type 1 (timeout): clears the video start flag, puts the plain button back, stops the
            // arrow and refreshes the current page with downList.
            case 1:
                progressDownload.setProgress(0);
                SPUtils.put(DroneMultimediaLandActivity.this,"isVideo",false);
                dialogUtils.Toast(getString(R.string.Label_Cloud_Media_download_timeout));
                downloadManageBtnRl.setVisibility(View.GONE);
                downloadManageBtn.setVisibility(View.VISIBLE);
                if (animationArrow != null) {
                    animationArrow.cancel();
                    animationArrow.reset();
                }
                downloadManageBtnArrow.clearAnimation();
                fragments[viewPager.getCurrentItem()].refresh(downList, viewPager.getCurrentItem());
                break;
            case 6:
                // Type 6 restores the plain button only when the service has no tasks left. It
                // then deletes the event's file from both the image and the video temp directory.
                if (DroneDownlaodService.getTasks().size() == 0) {
                    downloadManageBtnRl.setVisibility(View.GONE);
                    downloadManageBtn.setVisibility(View.VISIBLE);
                    //箭头动画停止
                    if (animationArrow != null) {
                        animationArrow.cancel();
                        animationArrow.reset();
                    }
                    isDowning = false;
                    downloadManageBtnArrow.clearAnimation();
                }
                File file = new File(OUTPATHImg + event.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
                File file2 = new File(OUTPATHVideo + event.getFilePath());
                if (file2.exists()) {
                    file2.delete();
                }
                break;
            case 4:

                // Type 4 (finished): restores the idle layout and toasts. The button resets only
                // once no service tasks remain.
                downloadType(true);
                dialogUtils.Toast(getString(R.string.Label_Cloud_Media_download_ok));

                if (DroneDownlaodService.getTasks().size() == 0) {
                    downloadManageBtnRl.setVisibility(View.GONE);
                    downloadManageBtn.setVisibility(View.VISIBLE);
                    //箭头动画停止
                    if (animationArrow != null) {
                        animationArrow.cancel();
                        animationArrow.reset();
                    }
                    isDowning = false;
                    downloadManageBtnArrow.clearAnimation();
                }
                SPUtils.put(DroneMultimediaLandActivity.this,"isVideo",false);
                // Both pages are refreshed and the download flags are saved only when a download
                // list was received.
                if (downList != null) {
                    fragments[0].refresh(downList, viewPager.getCurrentItem());
                    fragments[1].refresh(downList, viewPager.getCurrentItem());
                    SPUtils.put(DroneMultimediaLandActivity.this, "hasDownload", true);
                    SPUtils.put(DroneMultimediaLandActivity.this, "hasDownloadPic", true);
                }
                // Here the event path is used as a full path, unlike case 6 which prefixes the
                // temp directories.
                File file3 = new File(event.getFilePath());
                if (file3.exists()) {
                    file3.delete();
                }
                File file4 = new File(event.getFilePath());
                if (file4.exists()) {
                    file4.delete();
                }
                break;
            case 5:
                // Type 5 (cancelled): clears the flags. The current page is refreshed only when
                // downList has items.
                isDowning = false;
                SPUtils.put(DroneMultimediaLandActivity.this,"isVideo",false);
                dialogUtils.Toast(getString(R.string.Label_Cloud_Media_cancel_ok));
                if (downList == null || downList.size() == 0) {
                    break;
                }
                fragments[viewPager.getCurrentItem()].refresh(downList, viewPager.getCurrentItem());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(DownloadListEvent event) {
        // Keeps the list reference used by the progress counters, onFinish and the page refreshes.
        downList = event.getDownList();
    }


    /**
     * The first empty-image notice after initViews asks the video page to load its media from the
     * drone. Later notices are ignored.
     */
    @Subscribe
    public void onEventMainThread(final ImageEmptyEvent imageEmptyEvent) {
        if (isFirstEnter) {
            isFirstEnter = false;
            // The video fragment exists only after the adapter has created page 1.
            if (fragments != null && fragments.length > 1) {
                fragments[1].getVideoFromDrone();
            }
        }
    }


    /**
     * Switches between the idle layout and the downloading layout and keeps isDowning in step with
     * it. While downloading, the progress views and the title and pager covers are shown, the
     * download icon is hidden and the delete icon becomes a cancel icon.
     */
    private void downloadType(boolean isCanDownload) {
        if (isCanDownload) {
            isDowning = false;
            numDownload.setVisibility(View.GONE);
            speedDownload.setVisibility(View.GONE);
            progressDownload.setVisibility(View.GONE);
            mCover_Title.setVisibility(View.GONE);
            mCover_Viewpager.setVisibility(View.GONE);
            mIv_DonwFromDrone.setVisibility(View.VISIBLE);
            mIv_Delete2Drone.setImageResource(R.drawable.media_photo_icon_delete_default);
        } else {
            isDowning = true;
            numDownload.setVisibility(View.VISIBLE);
            speedDownload.setVisibility(View.VISIBLE);
            progressDownload.setVisibility(View.VISIBLE);
            mCover_Title.setVisibility(View.VISIBLE);
            mCover_Viewpager.setVisibility(View.VISIBLE);
            mIv_DonwFromDrone.setVisibility(View.GONE);
            mIv_Delete2Drone.setImageResource(R.drawable.multi_media_down_cancel);
        }
    }

    /**
     * The exit action and the hardware back key both go through back(), so both ask before leaving
     * during a download.
     */
    @Override
    public void exit() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // During a download, a dialog asks first. Its positive button cancels every task and
        // finishes the activity.
        if (isDowning) { //下载过程中
            //需要弹窗询问是否退出
            canceldownLoad(true, getString(R.string.Label_Cancel_download_return));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initViews, so no event is delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

}
