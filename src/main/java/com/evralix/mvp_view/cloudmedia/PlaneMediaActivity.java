/*
 * Lists the photos or videos held on the drone in a four-column grid and lets the user open,
 * download or delete them. loadData asks MediaPicturePresenter for the list selected by type (1
 * photos, 2 videos), and the presenter's answer arrives in hadGetImageList, which replaces the
 * adapter data. A single onClick routes the toolbar icons, the dialog buttons and the grid items,
 * which fall through to the detail screens. Downloads go to the application-wide queue with
 * 1-based ids taken from the what counter, and downloadListener draws the progress from them.
 * Deletion asks for confirmation, then removes the files on a worker thread and hands a trimmed
 * copy of the list back to the adapter on the UI thread.
 */
package com.evralix.mvp_view.cloudmedia;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_presenter.mainActivity.MediaPicturePresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.AdapterMultiMediaRecycler;
import com.evralix.mvp_view.helper.DownDialogHelper;
import com.evralix.mvp_view.iview.mainActivity.MediaPictureView;
import com.evralix.mvp_view.locaolmedia.PictureDetailActivity;
import com.evralix.mvp_view.locaolmedia.VideoDetailActivity;
import com.evralix.pro2.R;
import com.evralix.util.AnimationUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.HttpUtil;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PlaneMediaActivity extends BaseActivity implements View.OnClickListener, MediaPictureView {
    /**
     * Used as the intent extra key that setHeadTitle reads the title from.
     */
    public static String PLANENAME;
    @Override
    public int getContentView() {
        return R.layout.activity_plane_media;
    }

    private LinearLayout bottom_media;
    @Override
    public void findViews() {
        select = (TextView) findViewById(R.id.tv_select);
        bottom_media = (LinearLayout) findViewById(R.id.ll_mediaFragBottom_select);

        iv_switch = (ImageView) findViewById(R.id.iv_switch);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_multimedia_frag);
        noPicture = findViewById(R.id.include_layout_no_picture);
        ll_mediaLoad =  findViewById(R.id.ll_mediaLoad);

        noPicture_icon = (ImageView) findViewById(R.id.iv_mediaFrag_noMedia);
        noPicture_intro = (TextView) findViewById(R.id.tv_mediaFrag_noMedia);
        delete = (ImageView) findViewById(R.id.iv_delete);
        download = (ImageView) findViewById(R.id.iv_download);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);

        down_loading_layout = (RelativeLayout) findViewById(R.id.download_layout);

        downinfo = (TextView) findViewById(R.id.tv_download_info);
        ivCancelDown = (ImageView) findViewById(R.id.iv_cancel_down);
        ivCancelDownColor = (ImageView) findViewById(R.id.iv_cancel_down_color);
    }

    @Override
    public void initViews() {
        select.setVisibility(View.VISIBLE);
        noPicture.setVisibility(View.GONE);
        setHeadTitle();
        type = 1;
        dialogUtils = new DialogUtils(this);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Entries with a null path are group headers and take the full row of 4 spans, and
                // every media item takes 1 column. The adapter is created after this lookup, so
                // the lookup only runs once layout starts.
                if (adapterMultiMediaRecycler.data.get(position).path == null)
                    return 4;
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Starts with an empty list, so the grid stays blank until hadGetImageList supplies data.
        adapterMultiMediaRecycler = new AdapterMultiMediaRecycler(this, new ArrayList<MultiMediaItemBean>(), gridLayoutManager, false);
        adapterMultiMediaRecycler.change2SelectType(false);
        recyclerView.setAdapter(adapterMultiMediaRecycler);
        recyclerView.setOnScrollListener(recyclerViewScroll);
        adapterMultiMediaRecycler.setOnClickListener(this);
        // Hands over whatever setOnSelelctChange stored before this call, so a listener set later
        // never reaches the adapter.
        adapterMultiMediaRecycler.setOnSelectChangeLis(onClickListener);

        multiMediaPresenter = new MediaPicturePresenter(this);

        // type was set to 1 just above, so the screen always opens on photos.
        loadData();
    }
    /**
     * Shows the loading view and prepares the empty placeholder for the current type before the
     * presenter is asked, so hadGetImageList only has to hide or reveal them.
     */
    public void loadData() {
        ll_mediaLoad.setVisibility(View.VISIBLE);
        if (type == 1) {
            noPicture_icon.setImageResource(R.drawable.none_photo);
            noPicture_intro.setText(getString(R.string.Label_noPicture));
            multiMediaPresenter.getImgFromDrone();
        } else {
            noPicture_icon.setImageResource(R.drawable.none_video);
            noPicture_intro.setText(getString(R.string.Label_noVideo));
            multiMediaPresenter.getVideoFromDrone();
        }
    }

    /**
     * 设置title
     */
    public void setHeadTitle() {
        // The title is left unchanged when the extra is absent.
        String name = getIntent().getStringExtra(PLANENAME);
        if (name != null) {
            setTitle(name);
        }
    }

    @Override
    public void initLisenter() {
        ivCancelDown.setOnClickListener(this);
        select.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        download.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialogs and the adapter also register this activity as their click listener, so
        // dialog buttons and grid items arrive here as well as the toolbar icons.
        switch (v.getId()) {
            case R.id.dialog_btn_sure://确定按钮
                dialogUtils.cancelDailog();
                deleteDroneFile();
                break;
            case R.id.dialog_btn_cancel://取消按钮
                dialogUtils.cancelDailog();
                break;
            case R.id.iv_cancel_down://取消下载
                DownDialogHelper.createCancelProgress(this, this);
                break;
            case R.id.btn_dialog_cancel://下载对话框
                if (DownDialogHelper.cancelDialog != null && DownDialogHelper.cancelDialog.isShowing()) {
                    DownDialogHelper.cancelDialog.cancel();
                }
                break;
            case R.id.btn_dialog_cancelUpload://对话框取消下载
                cancelDown();
                break;

            case R.id.iv_download://下载
                downLoad();
                break;
            case R.id.iv_switch://切换图像隐藏类型
                showType();
                break;
            case R.id.tv_select://点击选择
                selectMenu();
                break;
            // Any other id is treated as a grid item, and intentToDetail ignores views whose tag
            // is not set.
            default:
                intentToDetail(v);//跳转到详情页面
        }
    }
    /**
     * 滑动监听
     */
    RecyclerView.OnScrollListener recyclerViewScroll = new RecyclerView.OnScrollListener() {
        // When the scroll state changes, the full switch icon for the current type is put back.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (type == 1) {//照片
                iv_switch.setBackgroundResource(R.drawable.selector_switch_pic);
            } else {//视频
                iv_switch.setBackgroundResource(R.drawable.selector_switch_video);
            }
        }

        // Any vertical movement swaps in the hidden variant of the switch icon until the next
        // state change restores it.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //滑动的时候 切换图标隐藏
            if (dy != 0) {
                if (type == 1) {//图片
                    iv_switch.setBackgroundResource(R.drawable.switch_photo_hidden);
                } else {//视频
                    iv_switch.setBackgroundResource(R.drawable.switch_video_hidden);
                }
            }
        }
    };
    /**
     * 删除选中的文件
     */
    public void onFragNavClick(View v) {
        // Only builds the confirmation dialog; its sure button comes back through onClick to
        // deleteDroneFile.
        delelte();
    }
    /**
     * 进入详情界面
     *
     */
    private void intentToDetail(View v) {
        // The adapter stores the item bean as the view's tag.
        MultiMediaItemBean itemBean = (MultiMediaItemBean) v.getTag();
        if (itemBean == null) {
            return;
        }
        // The index is counted over the full list, headers included, because that same list is
        // passed to the detail screen. It stays 0 if no path matches.
        int posion = 0;
        for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
            if (adapterMultiMediaRecycler.data.get(i).path == null) {
                continue;
            }
            if (adapterMultiMediaRecycler.data.get(i).path.equals(itemBean.path)) {
                posion = i;
                break;
            }
        }
        // A header (null path) opens nothing. Every other item opens the picture screen when it is
        // an image and the video screen otherwise.
        if (itemBean.path != null && itemBean.type == MultiMediaItemBean.IMAGE) {//打开图片
            Intent intent = new Intent(this, PictureDetailActivity.class);
            intent.putExtra("DATALIST", (Serializable) adapterMultiMediaRecycler.data);
            intent.putExtra("CurrentItem", posion);
            intent.putExtra("PlaneMediaActivityID",PlaneMediaActivity.PictureIndex);
            startActivityForResult(intent, PictureDetailActivity.Request_PictrueDetail);
        } else if (itemBean.path != null) {//打开视频
            Intent intent = new Intent(this, VideoDetailActivity.class);
            intent.putExtra("DATALIST", (Serializable) adapterMultiMediaRecycler.data);
            intent.putExtra("CurrentItem", posion);
            intent.putExtra("PlaneMediaActivityID",PlaneMediaActivity.PictureIndex);
            // Both screens receive PictureIndex as the caller id. Only the picture screen gets its
            // request code from a named constant.
            startActivityForResult(intent, 18);
        }
    }
    /**
     * 对话框取消下载
     */
    private void cancelDown() {
        ivCancelDownColor.setVisibility(View.GONE);
        // Cancels every request in the shared queue, not only the ones started here.
        GduApplication.getSingleApp().downloadQueue.cancelAll();
        down_loading_layout.setVisibility(View.INVISIBLE);
        //恢复进度
        progressBar.setProgress(0);
        downinfo.setText("");

        // Resetting the id counter and the isDowning flag lets the next downLoad queue a fresh
        // batch numbered from 1.
        what = 1;
        isDowning = false;

        if (DownDialogHelper.cancelDialog != null && DownDialogHelper.cancelDialog.isShowing()) {
            DownDialogHelper.cancelDialog.cancel();
        }
    }

    /**
     * 切换图像隐藏
     */
    private void showType() {
        // intSwitch and type move together: 1 means photos, 2 means videos. Each switch clears the
        // old list by reloading from the drone.
        if (intSwitch == 1) {
            intSwitch = 2;
            iv_switch.setBackgroundResource(R.drawable.selector_switch_video);
            type = 2;//视频
            loadData();
        } else if (intSwitch == 2) {
            intSwitch = 1;
            iv_switch.setBackgroundResource(R.drawable.selector_switch_pic);
            type = 1;//图片
            loadData();
        }
    }

    /**
     * 点击 “选择” 图标
     */
    private void selectMenu() {
        // The mode is detected from the label text, so the label strings double as the state.
        // Entering selection mode hides the back and switch icons and slides in the bottom bar.
        if (select.getText().equals(getString(R.string.Label_Select))) {
            select.setText(getString(R.string.Label_cancel));
            ((ImageView)findViewById(R.id.iv_back)).setVisibility(View.GONE);
            adapterMultiMediaRecycler.change2SelectType(true);
            iv_switch.setVisibility(View.GONE);

            // The bottom bar is given this activity as its listener, so its taps also run through
            // onClick.
            AnimationUtils.showMediaFragBottom(this, true, bottom_media);
            bottom_media.setOnClickListener(this);

        } else if (select.getText().equals(getString(R.string.Label_cancel))) {
            select.setText(getString(R.string.Label_Select));
            ((ImageView)findViewById(R.id.iv_back)).setVisibility(View.VISIBLE);
            adapterMultiMediaRecycler.change2SelectType(false);
            iv_switch.setVisibility(View.VISIBLE);

            AnimationUtils.showMediaFragBottom(this, false, bottom_media);
        }
    }
    private ProgressBar progressBar;//下载进度条
    private RelativeLayout down_loading_layout;//下载进度层
    private ImageView noPicture_icon;//媒体类型图标
    private TextView noPicture_intro;//无图片 描述
    private ImageView delete;//删除
    private ImageView download;//下载
    private TextView select;//选择
    private View noPicture;//无图片 页面控件
    private View ll_mediaLoad;//在获取静态照片时显示的控件
    private ImageView ivCancelDownColor;//下载字体颜色
    private ImageView ivCancelDown;//取消下载
    private TextView downinfo;//下载信息
    private ImageView iv_switch;//视频图片切换

    private RecyclerView recyclerView;
    private AdapterMultiMediaRecycler adapterMultiMediaRecycler;

    /**
     * Passed to the detail screens as "PlaneMediaActivityID".
     */
    public static final int PictureIndex = 1;
    public static final int VideoIndex = 2;


    /**
     * Read by loadData, the scroll listener and the delete dialogs to choose photo or video
     * resources.
     */
    private int type; // 1图片  2视频
    private boolean isDowning = false;//控制是否启动
    private MediaPicturePresenter multiMediaPresenter;
    /**
     * Next download id to assign. It equals 1 + the number of requests queued in the current batch
     * and is reset to 1 on finish, error or cancel.
     */
    private int what = 1;
    /**
     * Mirrors type; showType toggles it between 1 and 2.
     */
    int intSwitch = 1;
    private ArrayList<MultiMediaItemBean> downList;//下载的集合

    /**
     * Kept only so that initViews can pass it to the adapter as the selection-change listener.
     */
    private View.OnClickListener onClickListener;
    /**
     * 点击事件
     */
    public void setOnSelelctChange(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
    private DialogUtils dialogUtils;
    /**
     * Set by delelte from the path prefix of the last selected item.
     */
    private boolean isDroneMedia;

    @Override
    public void taskBegin() {

    }

    @Override
    public void hadGetImageList(List<MultiMediaItemBean> datas, int drone) {
        ll_mediaLoad.setVisibility(View.GONE);
        // The empty placeholder is shown only when the list is empty, and the loading view is
        // hidden in both cases.
        if (datas.size() == 0) {
            noPicture.setVisibility(View.VISIBLE);
        } else {
            noPicture.setVisibility(View.GONE);
        }
        // The presenter's list replaces the adapter data as it is; intentToDetail and downLoad
        // later read this same list.
        adapterMultiMediaRecycler.data = datas;
        adapterMultiMediaRecycler.notifyDataSetChanged();
    }


    /**
     * 下载开始时间
     */
    long mPreviousTime;
    /**
     * Every callback's what is the 1-based id given in downLoad, so it doubles as the file's
     * position in downList.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        /**
         * 开始下载
         */
        @Override
        public void onStart(int what, boolean isResume, long beforeLength, Headers headers, long allCount) {
            ivCancelDownColor.setVisibility(View.VISIBLE);
            // Shows which file of the batch is downloading, for example "(2/5)".
            downinfo.setText("("+what+"/"+ downList.size() +")"+getResources().getString(R.string.Label_downloading));
            down_loading_layout.setVisibility(View.VISIBLE);
            mPreviousTime = System.currentTimeMillis();
            bottom_media.setVisibility(View.GONE);
        }
        /**
         * 周期进度
         */
        @Override
        public void onProgress(int what, int progress, long fileCount) {
            // Combines the current file's percent with the files already done. For example, with 4
            // files and the third at 50%: (50 + 100 * 2) / 4 = 62.
            progressBar.setProgress((progress +  100 * (what - 1)) / downList.size());
            long downloadTime = (System.currentTimeMillis() - mPreviousTime) / 1000;
            // The clock restarts at each onStart, so this timing is per file; an elapsed time of 0
            // s is raised to 1 s so the division below never divides by zero.
            downloadTime = downloadTime == 0 ? ++downloadTime : downloadTime;
            //计算下载速度
            double speed = fileCount * 1.0 / downloadTime/1024;
            DecimalFormat df = new DecimalFormat("##.#");
            // Speed is fileCount / seconds / 1024. For example, 2,097,152 over 2 s gives 1024,
            // which is at least 512, so it is shown as 1024 / 1024 = "1MB/s"; 307,200 over 1 s
            // gives 300 and is shown as "300KB/s".
            if (speed >= 512) {
                String downspeed = df.format(speed/1024) + "MB/s";
                downinfo.setText("("+what+"/"+ downList.size() +")" +getResources().getString(R.string.Label_downloading) + downspeed);
            } else {
                String downspeed = df.format(speed) + "KB/s";
                downinfo.setText("("+what+"/"+ downList.size() +")" +getResources().getString(R.string.Label_downloading) + downspeed);
            }
        }
        /**
         * 完成下载
         */
        @Override
        public void onFinish(int what, String filePath) {
            // Only the task whose id equals the batch size ends the batch, which relies on ids
            // running 1..size in queue order.
            if (what == downList.size()) {
                downinfo.setText(getString(R.string.Label_downSuccess));
                // Leaves selection mode, since a batch starts from the selection label showing
                // cancel.
                selectMenu();
                isDowning = false;
                PlaneMediaActivity.this.what = 1;
                down_loading_layout.setVisibility(View.GONE);
                bottom_media.setVisibility(View.VISIBLE);
                ivCancelDownColor.setVisibility(View.GONE);
            }
        }
        /**
         * 下载出错
         */
        @Override
        public void onDownloadError(int what, Exception exception) {
            // A failure in any one file stops the whole batch and resets the counters so a new
            // batch can be queued.
            GduApplication.getSingleApp().downloadQueue.cancelAll();
            progressBar.setProgress(0);
            PlaneMediaActivity.this.what = 1;
            isDowning = false;
        }
        /**
         * 下载取消
         */
        @Override
        public void onCancel(int what) {

        }
    };
    /**
     * 下载文件
     */
    private void downLoad() {
        // All downloads, photos and videos alike, are saved into this folder under each item's own
        // name.
        String folder = GduConfig.BaseDirectory + "/" + GduConfig.ImageFileName;
        // Rebuilt from the items whose isSelect flag is set, in list order, so download ids follow
        // the grid order.
        downList = new ArrayList<>();
        for(int i = 0;i<adapterMultiMediaRecycler.data.size();i++){
            MultiMediaItemBean bean = adapterMultiMediaRecycler.data.get(i);
            if (bean.isSelect) {
                downList.add(bean);
            }
        }
        if (downList.size() > 0) {
            // While a batch is running, further taps on download queue nothing new.
            if (!isDowning) {
                for (MultiMediaItemBean downBean :
                        downList) {
                    /**
                     * 1、下载的地址；2、将要保存到的文件夹地址；3、保存到本地的名字；4、是否支持断点下载；5、是否删除错误文件
                     */
                    DownloadRequest request = NoHttp.createDownloadRequest(downBean.path, folder, downBean.name, true, true);
                    /**
                     * what 是下载标识，用来识别某个任务。 downloadListener 下载监听。
                     */
                    GduApplication.getSingleApp().downloadQueue.add(what, request, downloadListener);
                    // Gives each request in the batch the next id, which the listener uses for
                    // both the counter text and the progress.
                    what++;
                }
                // Cleared again by onFinish on the last file, by onDownloadError or by cancelDown.
                isDowning = true;
            }
        }

    }


    public void delelte() {
        // Counts only selected media items, because headers are skipped.
        int count = 0;
        for(int i = 0; i<adapterMultiMediaRecycler.data.size();i++){
            MultiMediaItemBean bean = adapterMultiMediaRecycler.data.get(i);
            if (bean.path == null) {
                continue;
            }
            if(bean.isSelect){
                count ++;
                isDroneMedia = bean.path.startsWith("http:");
            }
        }

        // Closes any open dialog first, so only one prompt shows at a time.
        dialogUtils.cancelDailog();
        // With a selection, the two-button dialog shows the count; its sure button leads to
        // deleteDroneFile. Without one, a single-button prompt asks the user to select.
        if (count > 0) {
            dialogUtils.createDialogWith2Btn(getString(R.string.WarmPrompt),
                    getString(type == 1 ? R.string.DeletePicDialogContent : R.string.DeleteVideoDialogContent, count),
                    getString(R.string.Label_cancel), getString(R.string.Label_Sure), this);
        } else {
            dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt), type == 1 ? getString(R.string.PleaseSelectPicture) : getString(R.string.PleaseSelectVideo), getString(R.string.Label_Sure));
        }
    }

    /**
     * 删除飞机中的文件
     */
    public void deleteDroneFile() {
        // The worker edits a copy; the adapter keeps its old list until the copy is posted back.
        final ArrayList<MultiMediaItemBean> data = new ArrayList<>(adapterMultiMediaRecycler.data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> fileName = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    MultiMediaItemBean bean = data.get(i);
                    if(bean.path == null) {
                        continue;
                    }
                    if (bean.isSelect) {
                        // Stepping i back after removal keeps the next element, which has shifted
                        // into slot i, from being skipped.
                        data.remove(i);
                        i--;
                        fileName.add(bean.path);

                        // The delete request goes to local port 7068 over the MGP03_RC_USB
                        // connection and to the default HTTP port otherwise. The item type picks
                        // pic or video in the query.
                        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                            if (bean.type == MultiMediaItemBean.IMAGE) {
                                HttpUtil.sendGet("http://127.0.0.1:7068/uav.cgi?op=delete&type=pic&name=" + bean.name);
                            } else {
                                HttpUtil.sendGet("http://127.0.0.1:7068/uav.cgi?op=delete&type=video&name=" + bean.name);
                            }
                        } else {
                            if (bean.type == MultiMediaItemBean.IMAGE) {
                                HttpUtil.sendGet("http://127.0.0.1/uav.cgi?op=delete&type=pic&name=" + bean.name);
                            } else {
                                HttpUtil.sendGet("http://127.0.0.1/uav.cgi?op=delete&type=video&name=" + bean.name);
                            }
                        }
                    }
                }

            /**
             * 将组的logo图标也删除
             */
                for (int i = 0; i < data.size(); i++) {
                    // Second pass over the trimmed list, looking only at header entries (null
                    // path).
                    MultiMediaItemBean bean = data.get(i);
                    if (bean.path == null) {
                        if (i == data.size() - 1) {
                            data.remove(i);
                        } else {
                            if (i + 1 < data.size() - 1
                                    && data.get(i + 1).lastModified < bean.lastModified) {
                                // A header in the last slot is always dropped. A header elsewhere
                                // is dropped only when the next index lies before the last index
                                // and that next entry's lastModified is smaller than the header's;
                                // after a removal i steps back so the shifted entry is checked.
                                data.remove(i);
                                i--;
                            }
                        }

                    }
                }
                // A copy of the list is changed on this worker thread; the adapter takes it and is
                // told of the change on the UI thread.
                PlaneMediaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapterMultiMediaRecycler.data = data;
                        adapterMultiMediaRecycler.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }
}
