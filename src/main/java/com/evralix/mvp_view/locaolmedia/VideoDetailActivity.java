/*
 * Shows a swipeable pager of media items handed over by the launching screen, one
 * VideoDetailFragment per item, with a header and bottom bar that slide in and out. The list
 * arrives as the "DATALIST" extra, and entries without a path are dropped. The same list object
 * backs the adapter, so a removal or insert through either reference changes both. From the bottom
 * bar the current item can be copied to the DCIM Camera folder on a worker thread, deleted after
 * confirmation, downloaded through the application's NoHttp queue, shared, or opened in a
 * media-info screen. Deletions are reported to the caller through the result intent and to
 * MultiMediaFragment, and the EventBus registration made in initViews is released in onDestroy.
 */
package com.evralix.mvp_view.locaolmedia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.beans.LocalMediaInfoBean;
import com.evralix.config.GduConfig;
import com.evralix.event.FiterVideoEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.helper.DownDialogHelper;
import com.evralix.mvp_view.mainActivity.MultiMediaFragment;
import com.evralix.pro2.R;
import com.evralix.share.UploadAndSharedActivity;
import com.evralix.util.DialogUtils;
import com.evralix.util.ViewUtils;
import com.evralix.util.file.FileUtil;
import com.evralix.util.logs.RonLog;
import com.evralix.views.GduViewPager;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoDetailActivity extends BaseFragActivity implements View.OnClickListener {
    private GduViewPager viewPager;
    private FragAdapter fragAdapter;
    //图片的顺序， 删除后 此list集合会更新  删除飞行器里面的文件后
    private List<MultiMediaItemBean> data;

    private View head;
    private View bottom;

    private ProgressBar progressBar;
    private ImageView ivCancelDown;
    private ImageView ivCancelDownColor;
    private ImageView iv_back;


    private ImageView iv_right, iv_video, iv_plane_download;
    private RelativeLayout down_loading_layout;
    private TextView downinfo;
    private RelativeLayout rlBottom;
    private ImageView mIv_mediaInfo;
    /**
     * Reassigned by FragAdapter.getItem each time a page fragment is built, so it holds the most
     * recently created page; with the pager building neighbouring pages, that need not be the
     * visible one.
     */
    private VideoDetailFragment videoDetailFragment;

    @Override
    public int getContentView() {
        return R.layout.activity_video_detail;
    }

    @Override
    public void findViews() {
        viewPager = (GduViewPager) findViewById(R.id.gduViewPager_videoDetail);
        head = findViewById(R.id.head_VideoDetail);
        bottom = findViewById(R.id.ll_mediaFragBottom_select);

        // Created here because the delete confirmation in onFragNavClick and the dialog buttons in
        // onClick both go through this instance.
        dialogUtils = new DialogUtils(this);


        iv_right = (ImageView) findViewById(R.id.iv_head_right);
        iv_video = (ImageView) findViewById(R.id.iv_mediaFragBottom_video);
        iv_plane_download = (ImageView) findViewById(R.id.plane_media_download);

        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);

        down_loading_layout = (RelativeLayout) findViewById(R.id.download_layout);
        downinfo = (TextView) findViewById(R.id.tv_download_info);
        ivCancelDown = (ImageView) findViewById(R.id.iv_cancel_down);
        ivCancelDownColor = (ImageView) findViewById(R.id.iv_cancel_down_color);

        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        iv_back = (ImageView) findViewById(R.id.iv_back);

        mIv_mediaInfo = (ImageView) findViewById(R.id.iv_media_info);


    }

    /**
     * Copies name, type, timestamp, path and duration of the item under the pager's current
     * position into a new LocalMediaInfoBean and hands it to MediaInfoActivity as the "media_info"
     * extra; the bean is also kept in the localmediainfobean field.
     */
    private void initMediaInfo() {
        localmediainfobean = new LocalMediaInfoBean();
        MultiMediaItemBean bean = data.get(viewPager.getCurrentItem());

        localmediainfobean.media_name = bean.name;
        localmediainfobean.media_type = bean.type;
        localmediainfobean.media_time = bean.lastModified;
        localmediainfobean.media_path = bean.path;
        localmediainfobean.media_duration = bean.duration;

        Intent intent = new Intent(this, MediaInfoActivity.class);
        intent.putExtra("media_info", localmediainfobean);
        startActivity(intent);
    }

    private LocalMediaInfoBean localmediainfobean;

    @Override
    public void initViews() {
        mIv_mediaInfo.setVisibility(View.VISIBLE);

        // Sizes the tinted overlay to the full display height minus the download bar's height, so
        // the overlay fills the rest of the screen while a download runs.
        int height = getWindowManager().getDefaultDisplay().getHeight();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivCancelDownColor.getLayoutParams();
        layoutParams.height = height - down_loading_layout.getHeight();
        ivCancelDownColor.setLayoutParams(layoutParams);


        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        currentIndex = getIntent().getIntExtra("CurrentItem", 0);
        data = (List<MultiMediaItemBean>) getIntent().getSerializableExtra("DATALIST");
        int currentItem = currentIndex;
        // Worked example: with CurrentItem 3 and a null path at index 1, currentItem becomes 2,
        // currentIndex follows it, the entry is removed and i steps back so the element that
        // shifted into index 1 is checked too; a null path after the start index leaves
        // currentIndex unchanged.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).path == null) {
                // If the removed item is the start item itself, the index moves to the one before
                // it, except at index 0, where it stays 0.
                if (currentIndex > i || (currentIndex == i && i > 0)) {
                    currentItem = currentIndex - 1;
                }
                currentIndex = currentItem;
                data.remove(i);
                i--;
            }
        }
        // An extra equal to 1 marks items from the aircraft media screen: the download button
        // replaces the share button. The video-edit button is hidden in both branches.
        if (1 == getIntent().getIntExtra("PlaneMediaActivityID", 0)) {
            iv_right.setVisibility(View.GONE);
            iv_video.setVisibility(View.GONE);
            iv_plane_download.setVisibility(View.VISIBLE);
        } else {
            iv_right.setVisibility(View.VISIBLE);
            iv_video.setVisibility(View.GONE);
            iv_plane_download.setVisibility(View.GONE);
        }


        //初始化adapter

        fragAdapter = new FragAdapter(getSupportFragmentManager(), data);
        viewPager.setAdapter(fragAdapter);
        iv_right.setOnClickListener(this);

        // Subscribes onMergeVideo; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Landscape hides both bars and locks paging so horizontal swipes stay with the video;
     * portrait only unlocks paging and leaves the bars hidden until something calls
     * changeBottomHead with 1 or a toggle value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeBottomHead((byte) 0);
            viewPager.setNoScroll(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewPager.setNoScroll(false);
        }
    }

    /**
     * Flag 0 hides both bars, flag 1 shows them unless the screen is landscape, and any other
     * value toggles them based on the header's current visibility, with the same landscape guard
     * on the show side.
     */
    public void changeBottomHead(byte flag) {
        if (flag == 0) {// 横屏
            headAnim(false);
            bottomAnim(false);
        } else if (flag == 1) {//竖屏
            if (ViewUtils.ScreenOrient(this) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                return;
            headAnim(true);
            bottomAnim(true);
        } else {// 随意切换
            if (head.getVisibility() == View.VISIBLE) {
                headAnim(false);
                bottomAnim(false);
            } else {
                if (ViewUtils.ScreenOrient(this) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    return;
                headAnim(true);
                bottomAnim(true);
            }
        }
    }

    /**
     * Slides the header 60 dp up out of view or back down over 500 ms. The early returns make a
     * call that asks for the state the header is already in do nothing, so repeated calls start no
     * new animation.
     */
    private void headAnim(final boolean show) {
        TranslateAnimation translateAnimation = null;
        if (show) {
            if (head.getVisibility() == View.VISIBLE) return;
            translateAnimation = new TranslateAnimation(0f, 0f, -ViewUtils.dip2px(this, 60f), 0f);
        } else {
            if (head.getVisibility() != View.VISIBLE) return;
            translateAnimation = new TranslateAnimation(0f, 0f, 0f, -ViewUtils.dip2px(this, 60f));
        }
        translateAnimation.setDuration(500);
        head.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Views are made visible when a show animation starts, so they are seen while
                // sliding in, and hidden only when a hide animation ends, so they are seen while
                // sliding out.
                if (show) {
                    head.setVisibility(View.VISIBLE);
                    rlBottom.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    // rlBottom is hidden only here, at the end of the header's hide animation;
                    // both show animations make it visible again.
                    head.setVisibility(View.GONE);
                    rlBottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Same pattern as headAnim but slides the bottom bar 60 dp downward. rlBottom is only made
     * visible here, never hidden.
     */
    private void bottomAnim(final boolean show) {
        TranslateAnimation translateAnimation = null;
        if (show) {
            if (bottom.getVisibility() == View.VISIBLE) return;
            translateAnimation = new TranslateAnimation(0f, 0f, ViewUtils.dip2px(this, 60f), 0f);
        } else {
            if (bottom.getVisibility() != View.VISIBLE) return;
            translateAnimation = new TranslateAnimation(0f, 0f, 0f, ViewUtils.dip2px(this, 60f));
        }
        translateAnimation.setDuration(500);
        bottom.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    bottom.setVisibility(View.VISIBLE);
                    rlBottom.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    bottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void initLisenter() {
        iv_back.setOnClickListener(this);
        ivCancelDown.setOnClickListener(this);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        viewPager.setCurrentItem(currentIndex);

        // A lastModified of 0 means no numeric timestamp, so the item's preformatted
        // lastModified_Str becomes the title; otherwise the millis are formatted as "yyyy-MM-dd
        // HH:mm".
        if (fragAdapter.data.get(currentIndex).lastModified == 0) {
            setTitle(fragAdapter.data.get(currentIndex).lastModified_Str);
        } else {
            Date date = new Date(fragAdapter.data.get(currentIndex).lastModified);
            setTitle(sdf.format(date));
        }

        mIv_mediaInfo.setOnClickListener(this);


    }


    /**
     * Inverts the flag because GduViewPager's setter takes "no scroll": passing true here allows
     * paging.
     */
    public void viewPagerCanScroll(boolean can) {
        viewPager.setNoScroll(!can);
    }

    /**
     * Dispatches the bottom-bar buttons by view id.
     */
    public void onFragNavClick(View view) {
        switch (view.getId()) {
            case R.id.iv_mediaFragBottom_video:
                editVideo();
                break;
            case R.id.ibtn_copy2camera:
                // A new copy starts only when no earlier copy thread is still running, so taps
                // during a move are ignored. currentIndex is captured first because the runnable
                // reads that field instead of the pager.
                if (moveFileThread == null || !moveFileThread.isAlive()) {
                    currentIndex = viewPager.getCurrentItem();
                    moveFileThread = new Thread(runnable);
                    moveFileThread.start();
                }
                break;
            case R.id.iv_mediaFragBottom_delete:
                dialogUtils.cancelDailog();
                // The activity is passed as the dialog's click listener, so the sure and cancel
                // buttons arrive in onClick, where sure leads to deleteFile.
                dialogUtils.createDialogWith2Btn(getString(R.string.WarmPrompt), getString(R.string.DeleteVideoDialogContent1), getString(R.string.Label_cancel), getString(R.string.Label_Sure), this);
                break;
            case R.id.plane_media_download:
                downloadVideo();
                break;

        }
    }

    /**
     * Refuses items whose name starts with "GduM_" and items 240 pixels high, each with a toast,
     * before collecting the current item's path.
     */
    private void editVideo() {
        if (data.get(viewPager.getCurrentItem()).name.startsWith("GduM_")) {
            Toast.makeText(this, R.string.Label_ThisVideoHadFilter, Toast.LENGTH_SHORT).show();
            return;
        }
        if (data.get(viewPager.getCurrentItem()).videoHeight == 240) {
            Toast.makeText(this, R.string.Label_VideoIs240, Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> videos = new ArrayList<>();
        videos.add(data.get(viewPager.getCurrentItem()).path);


    }


    /**
     * Delivered on the main thread; any FiterVideoEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMergeVideo(FiterVideoEvent event) {
        finish();
    }


    /**
     * Saves the current item's remote path into the configured base directory's media folder under
     * the item's own name, queued with what = 0; progress and result come back through
     * downloadListener.
     */
    private void downloadVideo() {
        String filePath = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName;
        MultiMediaItemBean bean = data.get(viewPager.getCurrentItem());
        DownloadRequest request = NoHttp.createDownloadRequest(bean.path, filePath, bean.name, false, true);
        GduApplication.getSingleApp().downloadQueue.add(0, request, downloadListener);
    }

    private DownloadListener downloadListener = new DownloadListener() {


        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            RonLog.LogE("开始下载");
            // Start time for the speed shown in onProgress.
            mPreviousTime = System.currentTimeMillis();
            down_loading_layout.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.GONE);
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            RonLog.LogE("下载的进度：" + progress);

            progressBar.setProgress(progress);

            // Elapsed whole seconds (integer division), with 0 raised to 1 so the first second
            // does not divide by zero. Example: fileCount 2,097,152 after 2 s gives 1024 KB/s,
            // which is at least 512, so the text shows "1MB/s"; 307,200 after 1 s shows "300KB/s".
            long currentTime = System.currentTimeMillis();
            long time = (currentTime - mPreviousTime) / 1000;
            double dowmLoadSpeed = 1.0 * fileCount / (time == 0 ? time + 1 : time) / 1024;
            DecimalFormat decimalFormat = new DecimalFormat("##.##");
            if (dowmLoadSpeed >= 512) {
                downinfo.setText("下载中 " + decimalFormat.format(dowmLoadSpeed / 1024) + "MB/s");
            } else {
                downinfo.setText("下载中 " + decimalFormat.format(dowmLoadSpeed) + "KB/s");
            }
        }

        @Override
        public void onFinish(int what, String filePath) {
            RonLog.LogE("下载结束:" + filePath);
            // Hides the cancel overlay and the progress bar, then brings the bottom bar back
            // whatever the outcome.
            ivCancelDownColor.setVisibility(View.GONE);
            down_loading_layout.setVisibility(View.GONE);
            // The downloaded file is named after the bean, so the "downloaded" mark is set when the
            // saved file's name matches the current item's name.
            if (filePath != null && new File(filePath).getName().equals(data.get(viewPager.getCurrentItem()).name)) {
                data.get(viewPager.getCurrentItem()).showHadDowned = true;//显示"已下载"
            }
            bottom.setVisibility(View.VISIBLE);

        }

        @Override
        public void onDownloadError(int what, Exception exception) {
            // Error path restores the same views as onFinish and adds a failure toast.
            ivCancelDownColor.setVisibility(View.GONE);
            down_loading_layout.setVisibility(View.GONE);
            bottom.setVisibility(View.VISIBLE);
            Toast.makeText(VideoDetailActivity.this, R.string.Label_DownErr, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(int what) {
            down_loading_layout.setVisibility(View.GONE);
            bottom.setVisibility(View.VISIBLE);
        }
    };

    private Thread moveFileThread;
    /**
     * Created with the activity's construction on the main thread, so handleMessage runs there and
     * can touch dialogs and toasts for the copy thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DialogUtils.createLoadDialog(VideoDetailActivity.this);
                    break;
                case 1:
                    DialogUtils.cancelLoadDialog();
                    Toast.makeText(VideoDetailActivity.this, R.string.Save_success, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    DialogUtils.cancelLoadDialog();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared between initViews, initLisenter and the copy thread; onFragNavClick refreshes it from
     * the pager just before starting a copy.
     */
    private int currentIndex = 0;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // This runs on a worker thread; dialog and toast work is posted to the main-thread
            // handler through message codes: 0 shows the loading dialog, 1 hides it and shows a
            // toast, 2 only hides it.
            handler.sendEmptyMessage(0);
            // moveFile returns 0 on success; any other value is treated as failure.
            FileUtil fileUtil = new FileUtil();
            int moveResult;
            //文件的路径
            String filePath = data.get(currentIndex).path;

            // Target folder is the external storage's DCIM/Camera directory, with a trailing
            // separator.
            String dir_system = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

            //当前浏览的图片是在机器上面的图片  还是在移动端
            if (filePath.startsWith("http:")) {
                // Items whose path is an http URL are not local files, so their local coverPath is
                // moved instead.
                moveResult = fileUtil.moveFile(data.get(currentIndex).coverPath, dir_system);
            } else {
                moveResult = fileUtil.moveFile(data.get(currentIndex).path, dir_system);
            }


            RonLog.LogE("移动的结果:" + moveResult);
            // Hides the loading dialog; the "saved" toast is shown only when moveResult reports
            // success.
            handler.sendEmptyMessage(moveResult == 0 ? 1 : 2);
            // On failure the thread ends here; on success the gallery is asked to index the new
            // file.
            if (moveResult != 0) {
                return;
            } else {
                try {
                    /*---------更新图库--------*/
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    String filename = data.get(currentIndex).name;
                    File file = new File(dir_system, filename);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };
    private DialogUtils dialogUtils;
    private SimpleDateFormat sdf;
    // 用于计算下载速度
    long mPreviousTime = 0;

    /**
     * Updates the title for the newly selected page. The header and bottom bar are re-shown only
     * when the item has a numeric timestamp, and even then not in landscape.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int i) {

            // data and fragAdapter.data are the same list object, so reading either here gives the
            // same item.
            if (data.get(i).lastModified == 0) {
                setTitle(data.get(i).lastModified_Str);
            } else {
                Date date = new Date(fragAdapter.data.get(i).lastModified);
                setTitle(sdf.format(date));
                changeBottomHead((byte) 1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Builds one VideoDetailFragment per item, passing the item under the "key" argument. The
     * state adapter keeps only nearby pages alive and rebuilds the others from the list on demand.
     */
    private class FragAdapter extends FragmentStatePagerAdapter {
        private List<MultiMediaItemBean> data;

        public FragAdapter(FragmentManager fm, List<MultiMediaItemBean> data) {
            super(fm);
            this.data = data;
        }

        @Override
        public Fragment getItem(int position) {
            videoDetailFragment = new VideoDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("key", data.get(position));
            videoDetailFragment.setArguments(bundle);
            return videoDetailFragment;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Removes the current item from disk, from the shared list and from the pager, then reports
     * the deleted path to the caller and to MultiMediaFragment.
     */
    private void deleteFile() {

        int currentItem = viewPager.getCurrentItem();

        MultiMediaItemBean videoInfo = fragAdapter.data.get(currentItem);

        File file = new File(videoInfo.path);

        // The file is deleted only if the path names an existing regular file, so for a path that
        // is not one the item is only dropped from the list.
        if (file.isFile()) {
            file.delete();
        }

        /*----删除数据------*/
        fragAdapter.data.remove(currentItem);
        fragAdapter.notifyDataSetChanged();

        // Refreshes the title for the page now shown. Example: with 3 items and index 2 deleted,
        // size becomes 2, which equals currentItem, so index 1 is used; deleting index 0 keeps
        // index 0, now the old second item.
        if (fragAdapter.data.size() != 0)
            if (currentItem == fragAdapter.data.size()) {
                onPageChangeListener.onPageSelected(currentItem - 1);
            } else {
                onPageChangeListener.onPageSelected(currentItem);
            }


        // The caller receives the removed path as "DELETEDATA" with RESULT_OK; a later delete
        // overwrites this result.
        Intent intent = new Intent();
        intent.putExtra("DELETEDATA", videoInfo.path);

        //设置返回数据
        setResult(RESULT_OK, intent);

        // Both branches pass the path to revomeOneData on the fragment at index 1 of
        // MultiMediaFragment's fragments; only an empty list also closes the screen.
        if (data.size() == 0) {
            MultiMediaFragment.getInstance().fragments[1].revomeOneData(videoInfo.path);
            finish();
        } else {
            MultiMediaFragment.getInstance().fragments[1].revomeOneData(videoInfo.path);
        }
    }

    /**
     * Handles this screen's own buttons and the buttons of dialogs this activity was registered on
     * as listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_cancel:
                dialogUtils.cancelDailog();
                break;
            case R.id.dialog_btn_sure:
                dialogUtils.cancelDailog();
                deleteFile();
                //删除
                break;
            case R.id.btn_dialog_cancel:
                if (DownDialogHelper.cancelDialog != null && DownDialogHelper.cancelDialog.isShowing())
                    DownDialogHelper.cancelDialog.cancel();
                break;
            // Cancels every request in the application-wide download queue, not only this
            // screen's, then resets the progress bar and closes the confirmation dialog.
            case R.id.btn_dialog_cancelUpload:

                ivCancelDownColor.setVisibility(View.GONE);
                GduApplication.getSingleApp().downloadQueue.cancelAll();
                progressBar.setProgress(0);

                if (DownDialogHelper.cancelDialog != null && DownDialogHelper.cancelDialog.isShowing())
                    DownDialogHelper.cancelDialog.cancel();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_head_right:
                intentUploadAndShared();
                break;
            case R.id.iv_media_info:
                initMediaInfo();
                break;
            case R.id.iv_cancel_down:
                // Opens the cancel-download confirmation with this activity as listener, so its
                // buttons come back as btn_dialog_cancel or btn_dialog_cancelUpload.
                DownDialogHelper.createCancelProgress(this, this);
                break;
        }
    }

    /**
     * Opens the share screen for the current item's path with "NEEDSHOWHADSAVE" set to false.
     */
    private void intentUploadAndShared() {
        Intent intent = new Intent(this, UploadAndSharedActivity.class);
        intent.putExtra("IMGPATH", fragAdapter.data.get(viewPager.getCurrentItem()).path);
        intent.putExtra("NEEDSHOWHADSAVE", false);
        startActivity(intent);
    }

    /**
     * Builds an item from a path that names an existing file, inserts it at the front of the
     * shared list and jumps to it; other paths are ignored.
     */
    private void addOneData(String data) {
        MultiMediaItemBean multiMediaItemBean = new MultiMediaItemBean();
        File file = new File(data);
        if (file.isFile()) {
            multiMediaItemBean.path = data;
            multiMediaItemBean.type = MultiMediaItemBean.MEDIA;
            multiMediaItemBean.lastModified = file.lastModified();
            multiMediaItemBean.name = file.getName();
            this.data.add(0, multiMediaItemBean);
            fragAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK carries the new file's path as "ADDDATA". The same intent
        // is forwarded as this activity's result before the item is added; a null intent is
        // ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data == null) return;
            String addData = data.getStringExtra("ADDDATA");
            setResult(RESULT_OK, data);
            addOneData(addData);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews so the bus no longer delivers to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);

    }
}
