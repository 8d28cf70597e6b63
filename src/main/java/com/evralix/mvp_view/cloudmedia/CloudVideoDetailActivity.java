/*
 * Full-screen pager over media items passed in the launching intent, where the user can download
 * the shown video through DroneDownlaodService, cancel that download, or delete the item from the
 * drone with a local HTTP call. initViews drops entries without a path, corrects the start index
 * and builds a FragmentStatePagerAdapter over the same list the activity edits. downloadType
 * switches the screen between an idle state and a downloading state; the downloading state locks
 * back and swiping and turns the delete button into a cancel button. Progress and results arrive
 * as DownloadListenerEvent on the main thread. Paths deleted on the drone gather in the static
 * removePath and are attached to the result in finish.
 */
package com.evralix.mvp_view.cloudmedia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.event.DownloadListenerEvent;
import com.evralix.event.DronDownloadSingleEvent;
import com.evralix.event.HasDownShowVideoEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.helper.Animation.Show2HideLayoutBarAnimation;
import com.evralix.pro2.R;
import com.evralix.server.DroneDownlaodService;
import com.evralix.util.DialogUtils;
import com.evralix.util.HttpUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;
import com.evralix.views.GduViewPager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CloudVideoDetailActivity extends BaseFragActivity implements View.OnClickListener {
    // 删除云数据所请求的界面
    public static final int Request_VideoDetail = 49;
    private View mRl_TitleBar;
    private View mRl_BottomBar;
    private GduViewPager viewPager;
    // 记录当前的下标
    private int currentIndex = 0;
    private ImageView mIv_CloudQuit;
    private ImageView mIv_CloudDown_Icon;
    private ProgressBar mPr_CloudProgress;
    private TextView mTv_CloudDown_Task;
    private TextView mTv_CloudSpeed;
    private ImageView mIv_CloudDelete;
    private DialogUtils dialogUtils;
    private DialogUtils dialogUtils1;
    private List<MultiMediaItemBean> data;
    private FragAdapter fragAdapter;
    /**
     * Written only by downloadType; while true, the delete button opens the cancel dialog instead
     * of deleting.
     */
    private boolean isDowning;
    public Show2HideLayoutBarAnimation layoutBarAnimation;
    private SimpleDateFormat sdf;
    /**
     * -1 until a start event (type 2) supplies an id; cancelling only pauses and clears a task
     * when an id has been received.
     */
    private int downLoadID = -1;
    /**
     * Cache folder; after a successful download the file named by the event is removed from here.
     */
    private final String OUTPATHVideo = GduConfig.BaseDirectory + "/" + GduConfig.VideoLocalCache + "/";
    private ImageView mIv_DownIcon;

    /**
     * Intent extra key under which finish attaches removePath.
     */
    public static final String removeListKey = "CloudVideoDetailActivity";

    /**
     * Static, so it outlives any one activity; initViews empties it, and the delete worker thread
     * adds to it after the drone confirms a deletion.
     */
    public static List<String> removePath;

    /**
     * Binds the views that initViews, downloadType and the click handler dereference, so it has to
     * run before them.
     */
    @Override
    public void findViews() {
        viewPager = (GduViewPager) findViewById(R.id.gduViewPager_videoDetail);
        mRl_TitleBar = findViewById(R.id.Rl_head);
        // bottom导航栏
        mRl_BottomBar = findViewById(R.id.Rl_bottom_selelct);
        // 退出按钮
        mIv_CloudQuit = (ImageView) findViewById(R.id.iv_cloud_back);
        mIv_CloudDown_Icon = (ImageView) findViewById(R.id.iv_cloud_donwFromDrone);
        mTv_CloudDown_Task = (TextView) findViewById(R.id.tv_cloud_download_num);
        mPr_CloudProgress = (ProgressBar) findViewById(R.id.cloud_progress_donwload);
        mTv_CloudSpeed = (TextView) findViewById(R.id.tv_cloud_download_speed);
        mIv_CloudDelete = (ImageView) findViewById(R.id.iv_cloud_delete2Drone);
        mIv_DownIcon = (ImageView) findViewById(R.id.Iv_DownIcon);
    }


    @Override
    public void initViews() {
        if (removePath == null) {
            removePath = new ArrayList();
        } else {
            //如果不为空，说明切换，先情况之前的记录
            removePath.clear();
        }
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dialogUtils = new DialogUtils(this);
        //创建视图栏动画
        layoutBarAnimation = new Show2HideLayoutBarAnimation(this, mRl_TitleBar, mRl_BottomBar);
        // Falls back to page 0 when the extra is missing.
        currentIndex = getIntent().getIntExtra("CloudCurrentItem", 0);
        data = (List<MultiMediaItemBean>) getIntent().getSerializableExtra("CloudDATALIST");
        // Drops entries with a null path and keeps currentIndex on the same item; i-- re-checks
        // the slot the next entry shifted into. Example: [A, null, B] with index 2 (B): at i=1 the
        // index becomes 1 and null is removed, so index 1 is still B.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).path == null) {
                if (currentIndex >= i && currentIndex > 0) {
                    currentIndex--;
                }
                data.remove(i);
                i--;
            }
        }
        fragAdapter = new FragAdapter(getSupportFragmentManager(), data);
        viewPager.setAdapter(fragAdapter);
        // The listener is not attached until initLisenter, and setCurrentItem(0) on a pager
        // already at 0 selects no new page, so page 0's title and downloaded icon are set by
        // calling the listener directly.
        if (currentIndex == 0) {
            onPageChangeListener.onPageSelected(0);
        }
        // Subscribes to DownloadListenerEvent; balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // 初始化上次时间
        mPreviousTime = System.currentTimeMillis();

        //判断是否正在下载.如果是 做相应的处理
        if (SPUtils.getBoolean(this,"isDowningVideo")){//如果正在下载
            if (data.get(currentIndex).path.equals(SPUtils.getString(this,"pathCloundVideo"))){//是否是当前对象
                downloadType(true);
            }else {
                downloadType(true);
            }
        }else {
            downloadType(true);
        }

    }


    /**
     * 使其viewPage可以滑动
     *
     * @param scroll
     */
    public void viewPagerCanScroll(boolean scroll) {
        // setNoScroll takes the disabling flag, hence the negation.
        viewPager.setNoScroll(!scroll);
    }

    @Override
    public void initLisenter() {
        mIv_CloudQuit.setOnClickListener(this);
        mIv_CloudDown_Icon.setOnClickListener(this);
        mIv_CloudDelete.setOnClickListener(this);
        // Added before setCurrentItem so that a nonzero start index fires onPageSelected and sets
        // the title.
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setCurrentItem(currentIndex);
    }

    private void downloadVideo() {
        //未下载
        if (!data.get(currentIndex).showHadDowned) {
            // Same item as currentIndex, because onPageSelected keeps the two in step.
            final MultiMediaItemBean multiMediaItemBean = data.get(viewPager.getCurrentItem());
            //加入队列
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new DronDownloadSingleEvent(multiMediaItemBean));
                }
            }, 100);
            //启动服务
            Intent intent = new Intent(this, DroneDownlaodService.class);
            startService(intent);
            // Back and swiping stay locked until the download ends, fails or is cancelled.
            downloadType(false);
            dialogUtils.Toast(getString(R.string.Label_Cloud_Media_add_download));
        } else {//已下载
            dialogUtils.Toast(getString(R.string.Label_Cloud_Media_Have_downloaded));
        }
    }

    @Subscribe
    public void onEventMainThread(DownloadListenerEvent event) {
        switch (event.getType()) {
            // Type 1 is a failure: unlock the screen and show the failure toast.
            case 1:
                downloadType(true);
                dialogUtils.Toast(getString(R.string.Label_Cloud_Media_cancel_fail));
                break;
            case 2://开始
                // For the start event, getWhat carries the task id that canceldownLoad later
                // pauses.
                downLoadID = event.getWhat();
                break;
            case 3://进度
                mPr_CloudProgress.setProgress(event.getProgress());
                // 更新其速率
                double speed = event.getWhat();
                DecimalFormat decimalFormat = new DecimalFormat("##.#");
                if (speed >= 512.0) {// 速率达到512KB就更换单位
                    mTv_CloudSpeed.setText(decimalFormat.format(speed / 1024.0)
                            + "MB/s");
                } else {
                    mTv_CloudSpeed.setText(decimalFormat.format(speed) + "KB/s");
                }

                // The persisted "downloading" flag and path are written only when no other video's
                // path is already flagged; if a different path is flagged, it is left unchanged.
                if (SPUtils.getBoolean(this,"isDowningVideo") && !SPUtils.getString(this,"pathCloundVideo").equals(data.get(viewPager.getCurrentItem()).path)) {

                } else {
                    SPUtils.put(this,"isDowningVideo",true);
                    SPUtils.put(this,"pathCloundVideo",data.get(viewPager.getCurrentItem()).path);
                }
                break;
            case 4://下载成功
                // Marks the item under the pager's current page, which is locked on the one the
                // download began on.
                data.get(viewPager.getCurrentItem()).showHadDowned = true; //更新后台数据列表的状态
                // Tells subscribers which list entry is now downloaded by posting the list itself
                // with the index.
                EventBus.getDefault().post(new HasDownShowVideoEvent(data, viewPager.getCurrentItem()));

                dialogUtils.Toast(getString(R.string.Label_Cloud_Media_download_ok));
                downloadType(true);
                // Persistent flag showing that at least one download has finished.
                SPUtils.put(this,"hasDownload",true);
                mIv_DownIcon.setVisibility(View.VISIBLE); //展示已经下载的状态
                //删除缓存
                File file = new File(OUTPATHVideo + event.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
                break;
            case 5: //取消下载
                downloadType(true);
                dialogUtils.Toast(getString(R.string.Label_Cloud_Media_cancel_ok));
                break;
        }
    }

    @Override
    public void finish() {
        // The result data is attached by the calls that follow super.finish().
        super.finish();
        Intent intent = new Intent();
        intent.putExtra(removeListKey, (Serializable) removePath);
        RonLog.LogE("删除的条目数:" + removePath.size());
        setResult(RESULT_OK, intent);
    }

    /**
     * 切换类型
     *
     * @param isCancel
     */
    private void downloadType(boolean isCancel) {
        // true = idle: back and swiping enabled, progress and speed hidden, download icon shown,
        // normal delete icon. false = downloading: the reverse, and the delete icon becomes a
        // cancel icon that onClick routes to canceldownLoad.
        if (isCancel) {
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

            // The task-count label stays invisible in both states.
            mTv_CloudDown_Task.setVisibility(View.INVISIBLE);
            mPr_CloudProgress.setVisibility(View.VISIBLE);
            mTv_CloudSpeed.setVisibility(View.VISIBLE);
            mIv_CloudDown_Icon.setVisibility(View.GONE);
            mIv_CloudDelete.setImageResource(R.drawable.multi_media_down_cancel);
        }

    }

    // 监听滑动以改变底部栏和头部栏的状态
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // A zero lastModified means no timestamp, so the stored string is shown instead of
            // formatting the time.
            if (data.get(index).lastModified == 0) {
                setTitle(data.get(index).lastModified_Str);
            } else {
                // fragAdapter.data is the same list object as data, so either index gives the same
                // item.
                Date date = new Date(fragAdapter.data.get(index).lastModified);
                setTitle(sdf.format(date));

                if (!data.get(index).showHadDowned) {
                    // Changes the bars only for dated items that have not been downloaded.
                    layoutBarAnimation.changeBottomHead((byte) 2);
                }
            }

            boolean showHadDowned = data.get(index).showHadDowned;
            mIv_DownIcon.setVisibility(showHadDowned ? View.VISIBLE : View.GONE);
            // Updated last; downloadVideo, deleteDialog and the delete handler read it.
            currentIndex = index;
        }
    };
    /**
     * Runs on the main thread; message 0 comes from the delete worker thread after the drone
     * answered "OK".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Removes the selected entry from the shared list; the adapter's POSITION_NONE
                // then makes every page rebuild, so the deleted page is not shown again.
                MultiMediaItemBean removed = data.remove(currentIndex);
                fragAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                // After the last item is deleted the activity closes on its own.
                if (data.size() == 0) {
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Titles the page that now occupies the slot, formatting lastModified without
                    // the zero check used in onPageSelected.
                    Date date = new Date(data.get(viewPager.getCurrentItem()).lastModified);
                    setTitle(sdf.format(date));
                    // Reports the path of the entry that was removed.
                    intent.putExtra("DELETEDATA", removed.path);
                    setResult(RESULT_OK, intent);
                }
            }
        }

    };
    /**
     * Listener for nohttp downloads; every end path (finish, cancel, error) returns the screen to
     * idle.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onStart(int i, boolean b, long l, Headers headers, long
                l1) {
            downloadType(false);
            // 初始化开始时间
            mPreviousTime = System.currentTimeMillis();

        }

        @Override
        public void onProgress(int i, int i1, long l) {
            mPr_CloudProgress.setProgress(i1);
            // 更新其速率
            long currentTime = System.currentTimeMillis();
            //获取瞬时速率（按秒计）
            long time = (currentTime - mPreviousTime) / 1000;
            double speed = (((double) l) / (double) (time == 0 ? time + 1 : time) / 1024.0);

            DecimalFormat decimalFormat = new DecimalFormat("##.#");
            if (speed >= 512.0) {// 速率达到512KB就更换单位
                mTv_CloudSpeed.setText(decimalFormat.format(speed / 1024.0) + "MB/s");
            } else {
                mTv_CloudSpeed.setText(decimalFormat.format(speed) + "KB/s");
            }
        }

        @Override
        public void onFinish(int i, String s) {
            downloadType(true);
            // Marks the item as downloaded only if the finished path matches the page still shown.
            if (s != null && s.equals(data.get(viewPager.getCurrentItem()).path)) {
                data.get(viewPager.getCurrentItem()).showHadDowned = true;
            }
        }

        @Override
        public void onCancel(int i) {
            downloadType(true);
        }

        @Override
        public void onDownloadError(int i, Exception e) {
            downloadType(true);
        }

    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 文件删除
     */
    private void deleteFile() {
        // Index and item are captured on the UI thread before the worker thread starts.
        final int index = viewPager.getCurrentItem();
        final MultiMediaItemBean bean = fragAdapter.data.get(index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "";
                JSONObject bodyJson;
                try {
                    // A USB remote-controller connection reaches the drone on port 7068; other
                    // connection types use the default HTTP port on the same loopback host.
                    if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                        url = "http://127.0.0.1:7068/uav.cgi?op=delete&type=video&name=" + bean.name;
                    } else {
                        url = "http://127.0.0.1/uav.cgi?op=delete&type=video&name=" + bean.name;
                    }

                    // Blocking request, made off the main thread; the reply must be JSON
                    // containing a "Result" string.
                    String response = HttpUtil.sendGet(url);
                    bodyJson = new JSONObject(response);
                    String result = bodyJson.getString("Result");

                    if (result != null && result.equals("OK")) {
                        // The list removal is handed to the main thread through the handler, while
                        // removePath is filled directly from this thread.
                        handler.sendEmptyMessage(0);
                        removePath.add(bean.path);
                    } else {
                        ToastFactory.toastShort(CloudVideoDetailActivity.this, getString(R.string.delete_faile));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    private void deleteDialog() {
        // Confirming starts deleteFile; dismissing does nothing.
        GeneralDialog generalDialog = new GeneralDialog(this, R.style.NormalDialog) {

            @Override
            public void positiveOnClick() {
                deleteFile();
            }

            @Override
            public void negativeOnClick() {

            }
        };
        generalDialog.setOnlycontent();
        // With an empty list no dialog is shown; otherwise the text depends on the item type.
        if (data.size() > 0) {
            if (data.get(currentIndex).type == MultiMediaItemBean.IMAGE) {
                generalDialog.setContentText(getString(R.string.DeletePicDialogContent1));
            } else {
                generalDialog.setContentText(getString(R.string.DeleteVideoDialogContent1));
            }
            generalDialog.show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cloud_back:
                finish();
                break;
            case R.id.iv_cloud_delete2Drone://删除
                // While downloading, this button is the cancel button.
                if (isDowning) { // 下载中，按钮为取消图标
                    canceldownLoad();
                    break;
                }
                String path;
                final int index = viewPager.getCurrentItem();
                path = fragAdapter.data.get(index).path;
                // Deletion is refused while any queued task's URL equals this item's path, because
                // the path is also the download URL.
                List<BaseDownloadTask> listTask = DroneDownlaodService.getTasks();
                boolean isDowningFile = false;
                for (BaseDownloadTask d : listTask) {
                    if (d.getUrl().equals(path)) {

                        isDowningFile = true;
                        break;
                    }
                }
                if (isDowningFile) {
                    dialogUtils.Toast(getString(R.string.Label_Cloud_Media_downloading_cannot_delete));
                } else {
                    deleteDialog();
                }

                break;
            case R.id.iv_cloud_donwFromDrone://下载
                downloadVideo();
                break;
        }
    }

    private void canceldownLoad() {
        GeneralDialog cDialog = new GeneralDialog(this, R.style.NormalDialog) {

            @Override
            public void positiveOnClick() {
                // The downloader is only contacted when an id was received; the UI and the
                // persisted flags are reset in every case.
                if (downLoadID != -1) {
                    String path = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName + "/" + data.get
                            (viewPager.getCurrentItem()).name;
                    FileDownloader fd = new FileDownloader();
                    fd.pause(downLoadID);
                    fd.clear(downLoadID, path);
                }
                mPr_CloudProgress.setProgress(0);
                downloadType(true);
                // Clears the flag and path that initViews and the progress event read.
                SPUtils.put(CloudVideoDetailActivity.this,"isDowningVideo",false);
                SPUtils.put(CloudVideoDetailActivity.this,"pathCloundVideo","");
            }

            @Override
            public void negativeOnClick() {

            }
        };
        cDialog.setOnlycontent();
        cDialog.setContentText(getString(R.string.Label_Toast_Cancel_down));
        cDialog.show();
    }

    public void Quit() {
        this.finish();
    }

    /**
     * Holds the activity's own list, so removals made by the handler show up on the next
     * notifyDataSetChanged.
     */
    private class FragAdapter extends FragmentStatePagerAdapter {

        private List<MultiMediaItemBean> data;

        public FragAdapter(FragmentManager fm, List<MultiMediaItemBean> data) {
            super(fm);
            this.data = data;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each position, receiving its item under "cloudkey".
            CloudVideoDetailFragment videoDetailFragment = new CloudVideoDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("cloudkey", data.get(position));
            videoDetailFragment.setArguments(bundle);
            return videoDetailFragment;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public int getItemPosition(Object object) {

            // Treats every page as changed so all fragments are rebuilt after an item is removed.
            return POSITION_NONE;
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_cloud_video_detail;
    }

    /**
     * Start time for the speed estimate; reset in initViews and in downloadListener.onStart.
     */
    long mPreviousTime = 0;

}
