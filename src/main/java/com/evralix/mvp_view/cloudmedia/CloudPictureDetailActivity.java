/*
 * Shows a list of media items from the Intent as a swipeable full-screen pager, and lets the user
 * queue a download of the current item, delete it on the device, or cancel a running download.
 * initViews reads the list and start index, drops entries with no path and binds the pager;
 * onPageSelected keeps currentIndex and the title in step with the visible page. A delete sends an
 * HTTP request on a worker thread and passes success to the main-thread handler, which removes the
 * item and sets the activity result. Download start, progress, completion and cancel arrive as
 * EventBus events, and downloadType switches the bottom bar between idle and downloading. The
 * SharedPreferences keys "isDowning" and "pathCloundImg" record whether a download is running and
 * for which path.
 */
package com.evralix.mvp_view.cloudmedia;

import android.content.Intent;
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

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.event.DownloadListenerEvent;
import com.evralix.event.DronDownloadSingleEvent;
import com.evralix.event.HasDownShowEvent;
import com.evralix.event.SingleClickEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;
import com.evralix.server.DroneDownlaodService;
import com.evralix.util.BitmapUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.HttpUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.ViewUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.evralix.views.GduViewPager;
import com.evralix.views.PhotoView.PhotoView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CloudPictureDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mll_TitleBar;
    private ImageView mIv_CloudQuit;
    private GduViewPager viewPager;
    private RelativeLayout mRl_BottomBar;
    private ImageView mIv_CloudDown_Icon;
    private TextView mTv_CloudDown_Task;
    private ProgressBar mPr_CloudProgress;
    private TextView mTv_CloudSpeed;
    private ImageView mIv_CloudDelete;
    private List<MultiMediaItemBean> data;
    private int currentIndex;
    private MyPagerAdapter myPagerAdapter;
    private DialogUtils dialogUtils;
    /**
     * Set on an accepted tap and cleared 100 ms later by a posted runnable, so any tap in that
     * window is ignored.
     */
    private boolean isFirst; //避免多次点击
    /**
     * Direction for the next bar animation: false hides, true shows; it flips after each accepted
     * tap, so taps alternate hide and show.
     */
    private boolean isShowTitle = false;
    private RelativeLayout head;
    private ImageView mIv_DownIcon;
    /**
     * Taken from the start event (type 2); -1 means no id was received yet, and a cancel then
     * skips the downloader calls and only resets the UI.
     */
    private int downLoadID = -1; //下载id
    public static final int Request_PictrueDetail = 0x00000030;
    /**
     * Result extra key: after a delete that leaves items, it holds the path of the item at
     * currentIndex once the list has been updated.
     */
    public static final String DELETEDATA = "DELETEDATA";
    public static final String ADDDATA = "ADDDATA";
    public static final String CurrentItem = "CloudCurrentItem";
    public static final String DATALIST = "CloudDATALIST";
    /**
     * Cache folder; when a download completes, the file named by the event's file path is deleted
     * from here.
     */
    private final String OUTPATHImg = GduConfig.BaseDirectory + "/" + GduConfig.VideoLocalCache + "/";
    /**
     * True between downloadType(false) and downloadType(true); while set, the delete button
     * cancels, and back presses are ignored.
     */
    private boolean isDowning;
    /**
     * Built in initViews; every title shown by this activity is formatted with it.
     */
    SimpleDateFormat sdf;

    @Override
    public void findViews() {
        // The lookups below give the views that every later method uses, including the bars that
        // the tap animations move.
        mll_TitleBar = (LinearLayout) findViewById(R.id.ll_head);
        mIv_CloudQuit = (ImageView) findViewById(R.id.iv_cloud_back);
        mRl_BottomBar = (RelativeLayout) findViewById(R.id.Rl_bottom_selelct);
        viewPager = (GduViewPager) findViewById(R.id.viewPager_pictureDetail);

        mIv_CloudDown_Icon = (ImageView) findViewById(R.id.iv_cloud_donwFromDrone);
        mTv_CloudDown_Task = (TextView) findViewById(R.id.tv_cloud_download_num);
        mPr_CloudProgress = (ProgressBar) findViewById(R.id.cloud_progress_donwload);
        mTv_CloudSpeed = (TextView) findViewById(R.id.tv_cloud_download_speed);
        mIv_CloudDelete = (ImageView) findViewById(R.id.iv_cloud_delete2Drone);
        mIv_DownIcon = (ImageView) findViewById(R.id.Iv_DownIcon);
        head = (RelativeLayout) findViewById(R.id.Rl_head);
    }

    @Override
    public void initLisenter() {
        mIv_CloudQuit.setOnClickListener(this);
        mIv_CloudDown_Icon.setOnClickListener(this);
        mIv_CloudDelete.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        // Needed for both onEventMainThread handlers to receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mRl_BottomBar.setVisibility(View.VISIBLE);
        dialogUtils = new DialogUtils(this);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The list must be present in the Intent, because the loop below calls size() on it at
        // once.
        data = (List<MultiMediaItemBean>) this.getIntent().getSerializableExtra(DATALIST);
        currentIndex = this.getIntent().getIntExtra(CurrentItem, 0);
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).path == null) {
                // Each removal before the selected position shifts the selection left by one.
                // Removing the selected item itself moves the selection to the previous item, or
                // keeps it at 0. For example, with currentIndex 3 and nulls at 1 and 2,
                // currentIndex ends at 1 and still points at the same item.
                if (currentIndex > i || (currentIndex == i && i > 0)) {
                    currentIndex = currentIndex - 1;
                }
                data.remove(i);
                // After a removal, the next element has moved into slot i, so i is stepped back to
                // check that slot again.
                i--;
            }
        }

        myPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setCurrentItem(currentIndex);
        if (currentIndex == 0) { //setCurrentItem(0)不会触发onPageSelected，手动调用
            onPageChangeListener.onPageSelected(0);
        }
        setWindowParams(CloudPictureDetailActivity.this);
        // Start time for speed math that divides bytes by seconds elapsed since this moment.
        mPreviousTime = System.currentTimeMillis();
        if (SPUtils.getBoolean(this, "isDowning") && data.get(currentIndex).path.equals(SPUtils.getString(this, "pathCloundImg"))) { //当前正在下载 而且也在同一页面下
            downloadType(true);
        } else {
            downloadType(true);
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The title has three sources: a preformatted string when lastModified is 0, the
            // modification time of the local file when path names an existing file, or otherwise
            // lastModified read as epoch milliseconds.
            if (data.get(position).lastModified == 0) {  //相机传回的视频的创建时间
                setTitle(data.get(position).lastModified_Str);
            } else {
                File file = new File(data.get(position).path);
                if (file.isFile()) { //本地的视频/照片的创建时间
                    Date date = new Date(file.lastModified());
                    setTitle(sdf.format(date));
                } else {
                    Date date = new Date(data.get(position).lastModified); //云端的视频/照片的创建时间
                    setTitle(sdf.format(date));
                }
            }
            boolean isDown = data.get(position).showHadDowned;
            mIv_DownIcon.setVisibility(isDown ? View.VISIBLE : View.GONE);
            // Click handlers, the delete request and the handler all read currentIndex, so it has
            // to follow the selected page.
            currentIndex = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Pages are built again after every data change: notifyDataSetChanged stores the item count,
     * and getItemPosition returns POSITION_NONE that many times, so ViewPager drops its existing
     * page views rather than keeping stale ones. For example, with 3 items left after a delete,
     * the next 3 calls return POSITION_NONE, and later calls fall back to the default result.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private int mChildCount = 0;

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            PhotoView photoView = new PhotoView(container.getContext());
            String url = data.get(position).path;
            // A path that is an existing local file is decoded straight to a bitmap; any other
            // path, such as a remote URL, shows the item's coverPath through ImageLoader.
            if (new File(url).isFile()) {
                photoView.setImageBitmap(BitmapUtil.decodeBitmap(url));
            } else {
                ImageLoader.getInstance().displayImage(data.get(position).coverPath, photoView);
            }
            // Both -1 values are ViewGroup.LayoutParams.MATCH_PARENT, so each page fills the
            // pager.
            container.addView(photoView, -1, -1);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the PhotoView returned by instantiateItem, which is why
            // isViewFromObject compares by identity.
            container.removeView((View) object);
            System.gc();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }


    //删除时，网络请求
    private void deleteFile() {
        // The bean is read on the main thread when the user confirms, before the worker thread
        // starts.
        final MultiMediaItemBean bean = data.get(currentIndex);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {  //网络请求
                    String json;
                    // The request goes to a local endpoint whose port depends on the connection
                    // type; the item is identified only by bean.name.
                    if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                        json = HttpUtil.sendGet("http://127.0.0.1:7068/uav.cgi?op=delete&type=pic&name=" + bean.name);
                    } else {
                        json = HttpUtil.sendGet("http://127.0.0.1/uav.cgi?op=delete&type=pic&name=" + bean.name);
                    }
                    // The reply must be JSON with a "Result" field; a missing field or a failed
                    // request throws, the exception is only printed, and the list stays as it is.
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.getString("Result");
                    if (status != null && status.equals("OK")) {
                        // Only message 0 is handled; it moves the list change onto the main thread
                        // that owns the pager.
                        CloudPictureDetailActivity.this.handler.sendEmptyMessage(0); //交给主线程更新UI
                    } else {
                        ToastFactory.toastShort(CloudPictureDetailActivity.this, getString(R.string.delete_faile));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created as the activity is constructed on the main thread, so handleMessage and the
     * postDelayed runnables run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://删除成功
                    data.remove(currentIndex);
                    // The adapter's override makes the pager build its pages again from the
                    // shortened list.
                    myPagerAdapter.notifyDataSetChanged();
                    if (data.size() == 1) { //删除后位剩一张，就不能滑动了
                        viewPager.setNoScroll(true);
                    } else {
                        viewPager.setNoScroll(false);
                    }
                    Intent intent = new Intent();
                    // With no items left the activity returns RESULT_OK with no extras and closes;
                    // otherwise it stays open on the item now at currentIndex.
                    if (data.size() == 0) {
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Here the title comes from lastModified alone, without the local-file or
                        // zero checks in onPageSelected.
                        Date date = new Date(data.get(currentIndex).lastModified);
                        setTitle(sdf.format(date));
                        intent.putExtra(DELETEDATA, data.get(currentIndex).path);
                        setResult(RESULT_OK, intent);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cloud_back://返回
                finish();
                break;
            case R.id.iv_cloud_donwFromDrone://下载
                isStartDown();
                break;
            case R.id.iv_cloud_delete2Drone: //删除
                if (isDowning) { // 下载中，按钮为取消图标
                    canceldownLoad();
                    break;
                }
                final MultiMediaItemBean cloudBean = data.get(currentIndex);
                // Deletion is refused when any task in the download service has a URL equal to
                // this item's path.
                for (BaseDownloadTask downTask : DroneDownlaodService.getTasks()) {
                    if (downTask.getUrl().equals(cloudBean.path)) { // 当前下载页面的正在下载的云端的 文件 等于要删除的文件
                        dialogUtils.Toast(getString(R.string.Label_Cloud_Media_downloading_cannot_delete)); //正常下载，不能删除
                        return;
                    }
                }
                deleteDialog();
                // The bar is reset as the dialog opens; the delete itself runs only if the user
                // confirms.
                downloadType(true);
                break;
        }
    }

    //加入下载任务
    private void isStartDown() {
        // An item already marked as downloaded only shows a toast.
        if (data.get(currentIndex).showHadDowned) {
            dialogUtils.Toast(getString(R.string.Label_Cloud_Media_Have_downloaded));
            return;
        }

        // Only paths starting with "http:" are queued; any other path does nothing and shows no
        // message.
        if (data.get(currentIndex).path.startsWith("http:")) {
            final MultiMediaItemBean multiMediaItemBean = data.get(currentIndex);

            // The download request is posted on the bus 100 ms from now, after startService below
            // has already been called.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new DronDownloadSingleEvent(multiMediaItemBean));
                }
            }, 100);
            Intent intent = new Intent(CloudPictureDetailActivity.this, DroneDownlaodService.class);
            startService(intent);
            dialogUtils.Toast(getString(R.string.Label_Cloud_Media_add_download));
        }
    }

    //删除提示
    private void deleteDialog() {
        GeneralDialog dialog = new GeneralDialog(this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                deleteFile();
            }

            @Override
            public void negativeOnClick() {
            }
        };
        dialog.setOnlycontent();
        // The message depends on the item type: IMAGE gets the picture text, every other type the
        // video text.
        dialog.setContentText(getString(data.get(currentIndex).type == MultiMediaItemBean.IMAGE ? R.string.DeletePicDialogContent1 : R.string.DeleteVideoDialogContent1));
        dialog.show();
    }

    //取消云端资源下载
    private void canceldownLoad() {
        GeneralDialog generalDialog = new GeneralDialog(this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                // With a known id the task is paused and its data cleared for a file in the media
                // folder, named after the item on the current page.
                if (downLoadID != -1) {
                    String outPath = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName + "/" + data.get(viewPager.getCurrentItem()).name;
                    FileDownloader fileDownloader = new FileDownloader();
                    fileDownloader.pause(downLoadID);
                    fileDownloader.clear(downLoadID, outPath);
                }
                mPr_CloudProgress.setProgress(0);
                downloadType(true);
                // The stored download flag and path are cleared, so initViews and the progress
                // handler no longer see this path as downloading.
                SPUtils.put(CloudPictureDetailActivity.this, "isDowning", false);
                SPUtils.put(CloudPictureDetailActivity.this, "pathCloundImg", "");
            }

            @Override
            public void negativeOnClick() {

            }
        };
        generalDialog.setOnlycontent();
        generalDialog.setContentText(getString(R.string.Label_Toast_Cancel_down));
        generalDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while downloading, which matches the back icon being made
        // non-clickable in downloadType(false).
        if (!isDowning) {
            super.onBackPressed();
        }
    }

    //下载监测
    long mPreviousTime = 0;

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception exception) {
            RonLog.LogE(exception.getMessage());
            downloadType(true);
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            downloadType(false);
            mPreviousTime = System.currentTimeMillis();
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            downloadType(false);
            mPr_CloudProgress.setProgress(progress);
            long seconds = (System.currentTimeMillis() - mPreviousTime) / 1000;
            double downSpeed = fileCount * 1.0 / (seconds == 0 ? seconds + 1 : seconds) / 1024; //KB/s
            DecimalFormat df = new DecimalFormat("##.#");
            if (downSpeed >= 512) {
                mTv_CloudSpeed.setText(df.format(downSpeed / 1024) + "MB/s");
            } else {
                mTv_CloudSpeed.setText(df.format(downSpeed) + "KB/s");
            }
        }

        @Override
        public void onFinish(int what, String filePath) {
            if (filePath != null && filePath.equals(data.get(viewPager.getCurrentItem()).path)) {
                data.get(viewPager.getCurrentItem()).showHadDowned = true;
            }
            downloadType(true);
        }

        @Override
        public void onCancel(int what) {
            downloadType(true);
        }
    };

    @Subscribe
    public void onEventMainThread(DownloadListenerEvent drnLidtenerEvent) {
        // Event types handled: 1 cancel failed, 2 download started with its id, 3 progress, 4
        // finished, 5 cancelled; other values do nothing.
        switch (drnLidtenerEvent.getType()) {
            case 1:
                downloadType(true);
                dialogUtils.Toast(getString(R.string.Label_Cloud_Media_cancel_fail));
                break;
            case 2:
                YhLog.LogE("开始下载");
                downLoadID = drnLidtenerEvent.getWhat();
                break;
            case 3:
                mPr_CloudProgress.setProgress(drnLidtenerEvent.getProgress());
                // For progress events getWhat carries the speed in KB/s; at 512 or more it is
                // shown in MB with one decimal, so 1536 prints "1.5MB/s" and 300 prints "300KB/s".
                double downSpeed = drnLidtenerEvent.getWhat();
                DecimalFormat df = new DecimalFormat("##.#");
                if (downSpeed >= 512) {
                    String downSpeed_Mb = df.format(downSpeed / 1024); //1MB = 1024KB
                    mTv_CloudSpeed.setText(downSpeed_Mb + "MB/s");
                } else {
                    mTv_CloudSpeed.setText(df.format(downSpeed) + "KB/s");
                }
                // When another path is already stored as downloading, the stored values are kept;
                // otherwise the current page's path is recorded as the one being downloaded.
                if (SPUtils.getBoolean(this, "isDowning") && !SPUtils.getString(this, "pathCloundImg").equals(data.get(viewPager.getCurrentItem()).path)) {
                    return;
                }
                SPUtils.put(this, "isDowning", true);
                SPUtils.put(this, "pathCloundImg", data.get(viewPager.getCurrentItem()).path);
                break;
            case 4:
                // Marks the item on the current page, not a path taken from the event, and sends
                // the list and index on the bus.
                data.get(viewPager.getCurrentItem()).showHadDowned = true;
                EventBus.getDefault().post(new HasDownShowEvent(data, viewPager.getCurrentItem()));
                dialogUtils.Toast(getString(R.string.Label_Cloud_Media_download_ok));
                downloadType(true);
                mIv_DownIcon.setVisibility(View.VISIBLE);
                SPUtils.put(this, "hasDownloadPic", true);

                //下载完成后，删除temp文件夹中的图片
                File file = new File(OUTPATHImg + drnLidtenerEvent.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
                break;
            case 5:
                downloadType(true);
                dialogUtils.Toast(getString(R.string.Label_Cloud_Media_cancel_ok));
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(SingleClickEvent singleClickEvent) {
        // The animations check visibility before the two setVisibility calls below run, so a hide
        // still starts, and it sets GONE when it ends.
        if (!isFirst) {
            isFirst = true;
            headAnim(isShowTitle);
            bottomAnim(isShowTitle);
            head.setVisibility(View.VISIBLE);
            mRl_BottomBar.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFirst = false;
                }
            }, 100);
            isShowTitle = !isShowTitle;
        }
    }

    /**
     * Slides the title bar up by 60 dp and sets it GONE at the end, or slides it down from -60 dp
     * to its place; it returns early when the bar already shows the wanted state.
     */
    private void headAnim(final boolean show) {
        TranslateAnimation animation;
        if (!show) { //隐藏
            if (head.getVisibility() != View.VISIBLE) {
                return;
            }
            animation = new TranslateAnimation(0, 0, 0, -ViewUtils.dip2px(this, 60));
        } else {//显示
            if (head.getVisibility() == View.VISIBLE) {
                return;
            }
            animation = new TranslateAnimation(0, 0, -ViewUtils.dip2px(this, 60), 0);
        }
        animation.setDuration(500);
        head.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    head.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    head.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Works like headAnim but moves the bottom bar 60 dp downward to hide it and back up to show
     * it.
     */
    private void bottomAnim(final boolean show) {
        TranslateAnimation animation;
        if (!show) { //隐藏
            if (mRl_BottomBar.getVisibility() != View.VISIBLE) {
                return;
            }
            animation = new TranslateAnimation(0, 0, 0, ViewUtils.dip2px(this, 60));
        } else {//显示
            if (mRl_BottomBar.getVisibility() == View.VISIBLE) {
                return;
            }
            animation = new TranslateAnimation(0, 0, ViewUtils.dip2px(this, 60), 0);
        }
        animation.setDuration(500);
        mRl_BottomBar.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    mRl_BottomBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    mRl_BottomBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    //isFinished 是否下载结束
    private void downloadType(boolean isFinished) {
        // Idle state: the back icon is clickable again, paging is unlocked, the progress and speed
        // views are hidden, the download icon returns and the delete icon is restored. The else
        // branch does the opposite and turns delete into cancel.
        if (isFinished) { //下载结束
            isDowning = false;
            mIv_CloudQuit.setClickable(true);
            viewPager.setNoScroll(false);
            mTv_CloudDown_Task.setVisibility(View.INVISIBLE);
            mPr_CloudProgress.setVisibility(View.GONE);
            mTv_CloudSpeed.setVisibility(View.GONE);
            mIv_CloudDown_Icon.setVisibility(View.VISIBLE);
            mIv_CloudDelete.setImageResource(R.drawable.media_photo_icon_delete_default);
        } else {
            isDowning = true;
            mIv_CloudQuit.setClickable(false);
            viewPager.setNoScroll(true);
            mTv_CloudDown_Task.setVisibility(View.INVISIBLE);
            mPr_CloudProgress.setVisibility(View.VISIBLE);
            mTv_CloudSpeed.setVisibility(View.VISIBLE);
            mIv_CloudDown_Icon.setVisibility(View.GONE);
            mIv_CloudDelete.setImageResource(R.drawable.multi_media_down_cancel); // 下载中，显示取消图标
        }
    }


    @Override
    protected void onDestroy() {
        // Once unregistered, the bus no longer delivers download or tap events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getContentView() {
        // Layout that holds every view id looked up in findViews.
        return R.layout.activity_cloud_picture_detail;
    }
}
