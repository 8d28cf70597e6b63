/*
 * Shows a swipeable full-screen pager of images from a list passed in the launching intent, each
 * either decoded from a local file or loaded from a remote cover path. The page listener keeps
 * currentItem and the title in step with the visible page, and every action (share, info, delete,
 * copy to the camera folder, download) works on data.get(currentItem). Single-tap events from the
 * EventBus slide the head and bottom bars out and back in. Deleting or adding an item changes the
 * shared list, rebuilds the pager and tells the first media fragment; a delete is also reported
 * back through the activity result.
 */
package com.evralix.mvp_view.locaolmedia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
import com.evralix.event.SingleClickEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.DownDialogHelper;
import com.evralix.mvp_view.mainActivity.MultiMediaFragment;
import com.evralix.pro2.R;
import com.evralix.share.UploadAndSharedActivity;
import com.evralix.util.BitmapUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.ViewUtils;
import com.evralix.util.file.FileUtil;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.evralix.views.GduViewPager;
import com.evralix.views.PhotoView.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 图片或者视频查看详情
 */

public class PictureDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys: CurrentItem holds the starting page index and DATALIST the serializable
     * list of items to page through.
     */
    public static final String CurrentItem = "CurrentItem";
    public static final String DATALIST = "DATALIST";
    /**
     * Result extra that carries the path of the item just deleted, set with RESULT_OK.
     */
    public static final String DELETEDATA = "DELETEDATA";
    /**
     * Extra read from the edit screen's result, holding the path of a newly created picture.
     */
    public static final String ADDDATA = "ADDDATA";
    public static final int Request_PictrueDetail = 18;
    public static final int Request_EditPicture = 16;
    private RelativeLayout bottom;
    private LinearLayout head;
    /**
     * Shared list behind the pager; initViews drops entries with a null path, and deleteFile and
     * addOneData change it in place before notifying the adapter.
     */
    private List<MultiMediaItemBean> data;
    private View bottom_view;
    private ImageView iv_right;
    /**
     * Index of the page on screen, written by onPageSelected and read by every action on the
     * current item.
     */
    private int currentItem;
    private GduViewPager viewPager;
    private DialogUtils dialogUtils;
    private ImageView iv_edit;
    private ImageView iv_plane_download;
    /**
     * Formats page titles as year-month-day hour:minute.
     */
    SimpleDateFormat sdf;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Background thread that copies the current item to the camera folder; it is kept so that a
     * second press while it runs is ignored.
     */
    private Thread moveFileThread;
    private RelativeLayout down_loading_layout;
    private TextView downinfo;
    private ProgressBar progressBar;
    private ImageView ivCancelDown, ivCancelDownColor;
    private ImageView mIv_picture_info;
    private LocalMediaInfoBean localmediainfobean;
    private View bottom_select;
    /**
     * Short lock so that taps arriving within 100 ms of the last handled one are ignored.
     */
    private boolean isFirst;
    /**
     * False while the bars are meant to be on screen; each handled tap passes it to the animations
     * and then flips it.
     */
    private boolean isShowTitle = false;

    @Override
    public void findViews() {
        iv_right = (ImageView) findViewById(R.id.iv_head_right);
        viewPager = (GduViewPager) findViewById(R.id.viewPager_pictureDetail);
        iv_edit = (ImageView) findViewById(R.id.iv_mediaFragBottom_video);
        iv_plane_download = (ImageView) findViewById(R.id.plane_media_download);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        downinfo = (TextView) findViewById(R.id.tv_download_info);
        ivCancelDown = (ImageView) findViewById(R.id.iv_cancel_down);
        down_loading_layout = (RelativeLayout) findViewById(R.id.download_layout);
        ivCancelDownColor = (ImageView) findViewById(R.id.iv_cancel_down_color);
        bottom_select = findViewById(R.id.ll_mediaFragBottom_select);
        head = (LinearLayout) findViewById(R.id.ll_head);
        bottom = (RelativeLayout) findViewById(R.id.Rl_mediaFragBottom_select);
        bottom_view = findViewById(R.id.bottom_view);
        mIv_picture_info = (ImageView) findViewById(R.id.iv_media_info);
    }

    @Override
    public void initViews() {
        mIv_picture_info.setVisibility(View.VISIBLE);
        // The cancel overlay is stretched to the window height minus the download bar, so it
        // covers the rest of the screen.
        int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams mRelativeLayoutParams = (RelativeLayout.LayoutParams) ivCancelDownColor.getLayoutParams();
        mRelativeLayoutParams.height = windowHeight - down_loading_layout.getHeight();
        ivCancelDownColor.setLayoutParams(mRelativeLayoutParams);
        dialogUtils = new DialogUtils(this);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        iv_right.setVisibility(View.VISIBLE);
        // Unchecked cast; the caller must put a List of MultiMediaItemBean under DATALIST.
        data = (List<MultiMediaItemBean>) getIntent().getSerializableExtra(DATALIST);
        currentItem = getIntent().getIntExtra(CurrentItem, 0);
        // Registered here and unregistered in onDestroy, so tap events reach onEventMainThread
        // only while the activity lives.
        EventBus.getDefault().register(this);
        // Drops items without a path and keeps the start index on the same item where it can.
        // Example: currentItem 3 and a null path at index 1 gives currentItem 2, and i-- checks
        // index 1 again because the list has shifted. If the removed item is the current one, the
        // index moves to the previous item; an index of 0 stays 0.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).path == null) {
                if (currentItem >= i && currentItem > 0) currentItem--;
                data.remove(i);
                i--;
            }
        }
        // A PlaneMediaActivityID extra of 1 shows the download button in place of share; any other
        // value keeps share. The edit button is hidden in both cases.
        if (1 == getIntent().getIntExtra("PlaneMediaActivityID", 0)) {
            iv_right.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);
            iv_plane_download.setVisibility(View.VISIBLE);
        } else {
            iv_right.setVisibility(View.VISIBLE);
            iv_edit.setVisibility(View.GONE);
            iv_plane_download.setVisibility(View.GONE);
        }

        myPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setCurrentItem(currentItem);
        // ViewPager fires no page-selected callback when set to the page it is already on, so for
        // index 0 the listener is called directly to set the title and currentItem.
        if (currentItem == 0) onPageChangeListener.onPageSelected(0);
        setWindowParams(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onEventMainThread(SingleClickEvent event) {
        // Handles a tap only if none was handled in the last 100 ms. The animations get the old
        // isShowTitle value, so false slides the bars away and true brings them back.
        if (!isFirst) {
            isFirst = true;
            headAnim(isShowTitle);
            bottomAnim(isShowTitle);
            // Making the bars visible here lets a slide-in play at once; a slide-out still ends
            // with them GONE from its end callback.
            head.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFirst = false;
                }
            }, 100);
            isShowTitle = !isShowTitle;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消下载的点击事件
            case R.id.btn_dialog_cancel:
                // Closes the download cancel confirmation without stopping the download.
                if (DownDialogHelper.cancelDialog != null && DownDialogHelper.cancelDialog.isShowing()) {
                    DownDialogHelper.cancelDialog.cancel();
                }
                break;
            //下载取消确定的点击事件
            case R.id.btn_dialog_cancelUpload:
                // Confirmed cancel: hides the overlay, stops every request in the application's
                // download queue and clears the progress bar.
                ivCancelDownColor.setVisibility(View.GONE);
                GduApplication.getSingleApp().downloadQueue.cancelAll();
                progressBar.setProgress(0);
                if (DownDialogHelper.cancelDialog != null && DownDialogHelper.cancelDialog.isShowing()) {
                    DownDialogHelper.cancelDialog.cancel();
                }
                break;
            case R.id.dialog_btn_cancel:
                dialogUtils.cancelDailog();
                break;
            // The sure button of the delete confirmation built in onFragNavClick.
            case R.id.dialog_btn_sure:
                dialogUtils.cancelDailog();
                deleteFile();
                break;
            case R.id.iv_cancel_down:
                DownDialogHelper.createCancelProgress(this, this);
                break;
            // Opens the share screen with the current item's path.
            case R.id.iv_head_right:
                Intent shareIntent = new Intent(this, UploadAndSharedActivity.class);
                shareIntent.putExtra("NEEDSHOWHADSAVE", false);
                shareIntent.putExtra("IMGPATH", data.get(currentItem).path);
                shareIntent.putExtra("sharedTag", 1);
                startActivity(shareIntent);
                break;
            //图标详情
            case R.id.iv_media_info:
                initMediaInfo();
                break;
        }
    }

    /**
     * 使用元素详情
     */
    private void initMediaInfo() {
        // Copies the name, path, type and modification time of the current item into a bean and
        // hands it to MediaInfoActivity.
        localmediainfobean = new LocalMediaInfoBean();
        MultiMediaItemBean multiMediaItemBean = data.get(currentItem);
        localmediainfobean.media_name = multiMediaItemBean.name;
        localmediainfobean.media_path = multiMediaItemBean.path;
        localmediainfobean.media_type = multiMediaItemBean.type;
        localmediainfobean.media_time = multiMediaItemBean.lastModified;
        Intent intent = new Intent(this, MediaInfoActivity.class);
        intent.putExtra("media_info", localmediainfobean);
        startActivity(intent);

    }

    /**
     * Over 500 ms, slides the head bar 60 dp up out of view when isShowTitle is false, or down
     * into place from 60 dp above when it is true. It returns early when the bar is already in the
     * target state, such as a hide request while head is GONE. The listener uses the value passed
     * in, not the field, which onEventMainThread flips afterwards.
     */
    private void headAnim(boolean isShowTitle) {
        TranslateAnimation animationPull_head;
        if (!isShowTitle) {
            if (head.getVisibility() != View.VISIBLE) return;
            animationPull_head = new TranslateAnimation(0, 0, 0,
                    -ViewUtils.dip2px(this, 60));
        } else {
            if (head.getVisibility() == View.VISIBLE) return;
            animationPull_head = new TranslateAnimation(0, 0, -ViewUtils.dip2px(this, 60), 0);
        }
        animationPull_head.setDuration(500);
        head.startAnimation(animationPull_head);
        animationPull_head.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isShowTitle) {
                    head.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShowTitle) {
                    head.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Mirror of headAnim for the bottom bar: it moves 60 dp downward instead of upward and shows
     * or hides bottom_view together with bottom.
     */
    private void bottomAnim(boolean isShowTitle) {
        TranslateAnimation animationPull_head;
        if (!isShowTitle) {
            if ( bottom.getVisibility() != View.VISIBLE) {
                return;
            }
            animationPull_head = new TranslateAnimation(0, 0, 0,
                    ViewUtils.dip2px(this, 60));
        } else {
            if (bottom.getVisibility() == View.VISIBLE) {
                return;
            }
            animationPull_head = new TranslateAnimation(0, 0, ViewUtils.dip2px(this, 60), 0);
        }
        animationPull_head.setDuration(500);
        bottom.startAnimation(animationPull_head);
        animationPull_head.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isShowTitle) {
                    bottom_view.setVisibility(View.VISIBLE);
                    bottom.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShowTitle) {
                    bottom.setVisibility(View.GONE);
                    bottom_view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void initLisenter() {
        mIv_picture_info.setOnClickListener(this);
        ivCancelDown.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        viewPager.setOnClickListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_picture_detail;
    }

    /**
     * Handles the bottom-bar buttons, each of which acts on the item at currentItem.
     */
    public void onFragNavClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_copy2camera: {
                // While a copy thread is still alive the press does nothing, so only one copy runs
                // at a time.
                if (moveFileThread != null && moveFileThread.isAlive()) {

                } else {
                    moveFileThread = new Thread(runnable);
                    moveFileThread.start();
                }
                break;
            }
            case R.id.iv_mediaFragBottom_delete:
                // Any open dialog is closed before the delete confirmation opens; its buttons come
                // back to onClick.
                dialogUtils.cancelDailog();
                dialogUtils
                        .createDialogWith2Btn(
                                getString(R.string.WarmPrompt),
                                getString(data.get(currentItem).type == MultiMediaItemBean.IMAGE ? R.string.DeletePicDialogContent1
                                        : R.string.DeleteVideoDialogContent1),
                                getString(R.string.Label_cancel),
                                getString(R.string.Label_Sure),
                                PictureDetailActivity.this);
                break;
            case R.id.iv_mediaFragBottom_video:
                editPicture();
                break;
            case R.id.plane_media_download:
                // Only http: paths are downloaded, into BaseDirectory/ImageFileName under the
                // item's name. Progress and completion are reported to downloadListener.
                String path = data.get(currentItem).path;
                RonLog.LogE("path:" + path);
                if (path.startsWith("http:")) {
                    DownloadRequest downloadRequest = NoHttp.createDownloadRequest(path, GduConfig.BaseDirectory + "/" +
                            GduConfig.ImageFileName, data.get(currentItem).name, false, true);
                    GduApplication.getSingleApp().downloadQueue.add(1, downloadRequest, downloadListener);
                }
                break;
        }
    }

    /**
     * Deletes the file on disk if it is a regular file, then removes the item from the list
     * whether or not a file was deleted.
     */
    private void deleteFile() {
        MultiMediaItemBean bean = data.get(currentItem);
        File file = new File(bean.path);
        if (file.isFile()) file.delete();
        data.remove(currentItem);
        for (int i = 0; i < data.size(); i++) {
            YhLog.LogE("bean.path=" + data.get(i).path);
        }
        // notifyDataSetChanged resets mChildCount, so getItemPosition makes the pager rebuild its
        // pages for the shortened list.
        myPagerAdapter.isNotifyItem = true;
        myPagerAdapter.notifyDataSetChanged();
        YhLog.LogE("size=" + data.size());
        // Refreshes the title and currentItem for the item that now sits at the deleted index.
        if (data.size() != 0) onPageChangeListener.onPageSelected(currentItem);
        // The caller gets RESULT_OK with the deleted path, and the first media fragment drops the
        // item too. The screen closes once no items remain.
        Intent intentData = new Intent();
        intentData.putExtra(DELETEDATA, bean.path);
        setResult(Activity.RESULT_OK, intentData);
        if (data.size() == 0) {
            MultiMediaFragment.getInstance().fragments[0].revomeOneData(bean.path);
            finish();
        } else {
            MultiMediaFragment.getInstance().fragments[0].revomeOneData(bean.path);
        }
    }

    public void editPicture() {
        if (data != null) {
            String path = data.get(currentItem).path;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit result is handled; the new path goes both into this pager and
        // into the first media fragment.
        if (requestCode == Request_EditPicture && resultCode == Activity.RESULT_OK) {
            String str = data.getStringExtra(ADDDATA);
            addOneData(str);
            MultiMediaFragment.getInstance().fragments[0].addOneData(str);
        }
    }

    /**
     * Paths that are not regular files are ignored. A new file is added as an image at the front
     * of the list, with its name and time taken from the file, and the pager jumps to it.
     */
    private void addOneData(String str) {
        MultiMediaItemBean bean = new MultiMediaItemBean();
        File file = new File(str);
        if (file.isFile()) {
            bean.path = str;
            bean.type = MultiMediaItemBean.IMAGE;
            bean.lastModified = file.lastModified();
            bean.name = file.getName();
            data.add(0, bean);
            myPagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
        }
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Runs off the main thread, so message 0 through the handler shows the loading dialog.
            handler.sendEmptyMessage(0);
            int result = 0;
            FileUtil fileUtil = new FileUtil();
            String movePath = data.get(currentItem).path;
            String cameraPath = Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera" + File.separator;
            // Remote items move their coverPath and local ones move their own path; both go into
            // DCIM/Camera.
            if (movePath.startsWith("http:")) {// 服务器
                result = fileUtil.moveFile(data.get(currentItem).coverPath,
                        cameraPath);
            } else {// 本地
                result = fileUtil.moveFile(data.get(currentItem).path,
                        cameraPath);
            }
            RonLog.LogE("移动的结果:" + result);
            // Message 1 carries the move result in arg1. A result of 0 is treated as success: the
            // handler shows a toast and the code below starts a media scan.
            handler.obtainMessage(1, result, 0).sendToTarget();
            if (result == 0) {// 保存相册
                try {
                    Intent intent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The scan targets the file in the camera folder by the item's name, so the
                    // gallery lists it.
                    File file = new File(cameraPath,
                            data.get(currentItem).name);
                    intent.setData(Uri.fromFile(file));
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created with the activity, so messages from the copy thread are handled on the main thread:
     * 0 opens the loading dialog, and 1 closes it and shows a toast on success.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DialogUtils.createLoadDialog(PictureDetailActivity.this);
                    break;
                case 1:
                    DialogUtils.cancelLoadDialog();
                    if (msg.arg1 == 0) {
                        Toast.makeText(PictureDetailActivity.this,
                                R.string.Save_success, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // A lastModified of 0 means the bean already has a text title in lastModified_Str.
            // Otherwise the title uses the file's own time when the path is a local file, and
            // falls back to the bean's timestamp when it is not.
            if (data.get(position).lastModified == 0) {
                setTitle(data.get(position).lastModified_Str);
            } else {
                File file = new File(data.get(position).path);
                if (file.isFile()) {
                    Date date = new Date(file.lastModified());
                    RonLog.LogE("lastModified:" + file.lastModified());
                    setTitle(sdf.format(date));
                } else {
                    Date date = new Date(data.get(position).lastModified);
                    RonLog.LogE("lastModified:" + file.lastModified());
                    setTitle(sdf.format(date));
                }
            }
            // Updated last, so the actions read the page now on screen.
            currentItem = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Builds a PhotoView for each position; the view itself serves as the page key.
     */
    private class MyPagerAdapter extends PagerAdapter {
        /**
         * Number of pages still to be reported as changed since the last notifyDataSetChanged.
         */
        private int mChildCount = 0;
        public boolean isNotifyItem = false;

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // The count is read before the base call, because the base call asks getItemPosition
            // about each page.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Local files are decoded into a bitmap; other paths load coverPath through Universal
            // Image Loader.
            PhotoView photoView = new PhotoView(container.getContext());
            String path = data.get(position).path;
            File file = new File(path);
            if (file.isFile()) {// 本地
                Bitmap bitmap = BitmapUtil.decodeBitmap(path);
                photoView.setImageBitmap(bitmap);
            } else {// 服务器
                ImageLoader.getInstance().displayImage(data.get(position).coverPath, photoView);
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            System.gc();
        }

        @Override
        public int getItemPosition(Object object) {
            // Example: with 3 items after a notify, the first 3 calls return POSITION_NONE, so
            // those pages are destroyed and rebuilt from the new list. Later calls fall back to
            // the base answer of unchanged.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Download start time in milliseconds, set in onStart and used for the speed in onProgress.
     */
    long mPreviousTime = 0;

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception exception) {
            // On error the bar and overlay go away, the bottom buttons come back and paging is
            // unlocked.
            RonLog.LogE(exception.getMessage());
            ivCancelDownColor.setVisibility(View.GONE);
            down_loading_layout.setVisibility(View.GONE);
            bottom_select.setVisibility(View.VISIBLE);
            viewPager.setNoScroll(false);
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize,
                            Headers responseHeaders, long allCount) {
            RonLog.LogE("开始下载111111:" + allCount);
            mPreviousTime = System.currentTimeMillis();
            down_loading_layout.setVisibility(View.VISIBLE);
            bottom_select.setVisibility(View.GONE);
            // Paging is locked while downloading so the current page stays on the item being
            // downloaded. onFinish, onCancel and onDownloadError unlock it.
            viewPager.setNoScroll(true);
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            progressBar.setProgress(progress);
            // Speed is fileCount divided by the elapsed whole seconds, rounded down, with 0
            // seconds treated as 1. Example: 1048576 after 2500 ms gives 2 seconds, and
            // 1048576/2/1024 = 512 KB/s, which reaches 512 and shows 0.5MB/s. Below 512 it is
            // shown in KB/s with up to two decimals.
            long mCurrentTime = System.currentTimeMillis();
            long mCurrentPeriod = (mCurrentTime - mPreviousTime) / 1000;
            long mAverageSpeed = mCurrentPeriod == 0 ? mCurrentPeriod + 1
                    : mCurrentPeriod;
            double averageSpeed = 1.0 * fileCount / mAverageSpeed / 1024;
            DecimalFormat df = new DecimalFormat("##.##");
            if (averageSpeed >= 512) {
                downinfo.setText("下载中 " + df.format(averageSpeed / 1024)
                        + "MB/s");
            } else {
                downinfo.setText("下载中 " + df.format(averageSpeed) + "KB/s");
            }
        }

        @Override
        public void onFinish(int what, String filePath) {
            ivCancelDownColor.setVisibility(View.GONE);
            down_loading_layout.setVisibility(View.GONE);
            bottom_select.setVisibility(View.VISIBLE);
            // The downloaded file is named after the bean, so the current item is marked as
            // downloaded when the saved file's name matches its name.
            if (filePath != null && new File(filePath).getName().equals(data.get(viewPager.getCurrentItem()).name)) {
                data.get(viewPager.getCurrentItem()).showHadDowned = true;
            }
            viewPager.setNoScroll(false);
        }

        @Override
        public void onCancel(int what) {
            // Cancel restores the same UI as error and finish, without marking the item as
            // downloaded.
            ivCancelDownColor.setVisibility(View.GONE);
            down_loading_layout.setVisibility(View.GONE);
            bottom_select.setVisibility(View.VISIBLE);
            viewPager.setNoScroll(false);
        }
    };
}
