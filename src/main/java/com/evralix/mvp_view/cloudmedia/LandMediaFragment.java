/*
 * Lists drone media in a seven-column grid, pictures when type is 1 and videos otherwise, loading
 * pages through MediaPicturePresenter, which answers through hadGetImageList. Rows with a null
 * path are time labels that span a full row, and media rows span one column. The fragment also
 * collects selected items for a download helper, deletes them on the drone with HTTP GETs on a
 * worker thread or deletes local files, and marks downloaded items from EventBus events. Several
 * methods reach sibling fragments through DroneMultimediaLandActivity.fragments, using index 0 for
 * pictures and 1 for videos.
 */
package com.evralix.mvp_view.cloudmedia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.event.HasDownShowEvent;
import com.evralix.event.HasDownShowVideoEvent;
import com.evralix.event.ImageEmptyEvent;
import com.evralix.event.VideoEmptyEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_presenter.mainActivity.MediaPicturePresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.helper.AdapterMultiMediaRecycler;
import com.evralix.mvp_view.helper.LandMediaFragmentDownloadHelper;
import com.evralix.mvp_view.iview.mainActivity.MediaPictureView;
import com.evralix.pro2.R;
import com.evralix.server.DroneDownlaodService;
import com.evralix.util.DialogUtils;
import com.evralix.util.HttpUtil;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.yolanda.nohttp.download.DownloadListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LandMediaFragment extends BaseFragment implements MediaPictureView, View.OnClickListener {

    /**
     * 1 (PictureIndex) selects the picture list and any other value the video list; it is read
     * from the "key" argument in onStart.
     */
    public int type;
    public static final String SelectVideoPath = "SelectVideoPath";
    /**
     * downLoadMedia sends one to five selected items to the download dialog, and more than five to
     * the dialog with only a button.
     */
    public static final int maxSelectVideoNum = 5;//最多选择只能选择5个

    public static final int PictureIndex = 1;//图片
    public static final int VideoIndex = 2;//视频
    private TextView tv_load_text;
    private ImageView iv_load_img;
    private MediaPicturePresenter multiMediaPresenter;
    public AdapterMultiMediaRecycler adapterMultiMediaRecycler;
    private RecyclerView recyclerView;
    private View ll_mediaLoad;
    /**
     * Set in onPause; while it is true, onStart skips building the grid, so a fragment coming back
     * keeps its adapter and list.
     */
    private boolean isOnpause;//fragment生命周期是否被回收的表示
    private BaseFragActivity mainActivity;
    /**
     * True while a load-more page request is pending; hadGetImageList appends the result while it
     * is set and replaces the list while it is clear.
     */
    private boolean isLoading;
    private GridLayoutManager gridLayoutManager;
    private View.OnClickListener onClickListener;
    /**
     * Stays -1 when the argument is absent; any other value starts the adapter in selection mode.
     */
    private int hadSelectNum;//已经之前选择的图片
    /**
     * Number of selected media rows that delelte counts for the confirmation text; both dialog
     * buttons reset it.
     */
    private int count = 0;//统计删除文件的数目
    public static boolean needRefreshMP4;//是否需要刷新视频的标志

    /**
     * onStart hands the value held at that moment to the adapter, so this must be called before
     * onStart to take effect.
     */
    public void setOnSelelctChange(View.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void findViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_multimedia_frag);
        ll_mediaLoad = view.findViewById(R.id.ll_mediaLoad);
        iv_load_img = (ImageView) view.findViewById(R.id.iv_load_img);
        tv_load_text = (TextView) view.findViewById(R.id.tv_load_text);
    }

    /**
     * A byte of 1 reloads from the SD card and any other value reloads from the drone; this.type
     * picks the picture or video list. The presenter from initViews must already exist.
     */
    public void changeSdkType(byte type) {
        if (type == 1) {
            if (this.type == 1) {
                multiMediaPresenter.getSDImageList();
            } else {
                multiMediaPresenter.getSDMP4List(false);
            }
        } else {
            if (this.type == 1) {
                multiMediaPresenter.getImgFromDrone();
            } else {
                multiMediaPresenter.getVideoFromDrone();
            }
        }
    }

    /**
     * Counts time-label rows too, and needs the adapter that onStart builds.
     */
    public boolean isHasData() {
        return adapterMultiMediaRecycler.data.size() > 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void taskBegin() {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isOnpause) {

            // Needs arguments to be set; "HadSelectNum" defaults to -1 when absent.
            type = getArguments().getInt("key");
            hadSelectNum = getArguments().getInt("HadSelectNum", -1);
            mainActivity = (BaseFragActivity) getActivity();

            recyclerView.setHasFixedSize(true);
            gridLayoutManager = new GridLayoutManager(mainActivity, 7);
            // Time labels and any position past the list, such as the footer, take all seven
            // spans, and media take one. Example: list [label, a, b] plus footer gives spans 7, 1,
            // 1, 7.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // 时间标签和底部栏占满一整行
                    if (position < adapterMultiMediaRecycler.data.size()) {
                        if (adapterMultiMediaRecycler.data.get(position).path == null) {
                            return 7;
                        } else {
                            return 1;
                        }
                    } else {
                        return 7;
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            // The adapter starts with an empty list; the first page replaces it in
            // hadGetImageList.
            adapterMultiMediaRecycler = new AdapterMultiMediaRecycler(mainActivity, new ArrayList<MultiMediaItemBean>(), gridLayoutManager, 7, true);
            if (hadSelectNum != -1) {
                adapterMultiMediaRecycler.change2SelectType(true);
            }

            recyclerView.setAdapter(adapterMultiMediaRecycler);
            adapterMultiMediaRecycler.setOnClickListener(this);
            adapterMultiMediaRecycler.setOnSelectChangeLis(onClickListener);
            isOnpause = false;
            // Only the picture fragment loads on start; the video list is requested through
            // getVideoFromDrone or changeSdkType.
            if (type == 1)
                getImageFromDrone();

        }
    }

    /**
     * 从新拉取图片
     */
    public void getImageFromDrone() {
        // The result arrives in hadGetImageList, which hides the loading panel or turns it into an
        // empty or reload prompt.
        multiMediaPresenter.getImgFromDrone();
        ll_mediaLoad.setVisibility(View.VISIBLE);
    }

    /**
     * 从新拉取视频
     */
    public void getVideoFromDrone() {
        // Always acts on the video fragment at index 1, not on this one, and only once that
        // fragment has built its adapter in onStart.
        if (((DroneMultimediaLandActivity) getActivity()).fragments[1].adapterMultiMediaRecycler != null) {
            ((DroneMultimediaLandActivity) getActivity()).fragments[1].multiMediaPresenter.getVideoFromDrone();
            ((DroneMultimediaLandActivity) getActivity()).fragments[1].ll_mediaLoad.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pages are reset only when no list is kept, so a kept list keeps paging after resuming.
        if (adapterMultiMediaRecycler == null || adapterMultiMediaRecycler.data.size() == 0) {
            multiMediaPresenter.setImgPage(0);
            multiMediaPresenter.setVideopage(0);
        }
        isOnpause = true;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_media_land;
    }

    @Override
    public void initViews() {
        // The presenter and the EventBus registration made here are used by onStart, the scroll
        // listener and the event handlers; onDestroyView unregisters.
        multiMediaPresenter = new MediaPicturePresenter(this);
        EventBus.getDefault().register(this);
        dialogUtils = new DialogUtils(getActivity());


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        RonLog.LogE("onHiddenChanged:" + hidden + "type:" + type);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void initLisenter() {
        tv_load_text.setOnClickListener(this);
        initScrollListener();
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = gridLayoutManager.getItemCount();
                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                // Asks for the next page when the last item is visible, nothing is loading and
                // there are at least 28 items (four rows of seven). Example: 30 items with
                // position 29 visible starts a request, while 20 items never page.
                if (!isLoading && lastVisibleItem + 1 == visibleItemCount && visibleItemCount >= 28) {
                    if (type == 1) {
                        multiMediaPresenter.getImgFromDrone();
                    } else {
                        multiMediaPresenter.getVideoFromDrone();
                    }
                    // Set after the request so the next scroll events do not start a second page
                    // before hadGetImageList clears it.
                    isLoading = true;
                }

            }
        });
    }

    /**
     * A null list means the fetch failed, so the panel turns into a reload prompt, and clicking
     * tv_load_text retries from page 0.
     */
    @Override
    public void hadGetImageList(List<MultiMediaItemBean> data, int type) {
        /** 如果获取不到缩略图*/
        if (data == null) {
            iv_load_img.setImageResource(R.drawable.no_media_reload);
            tv_load_text.setText(GduApplication.context.getString(R.string.load_again));
            tv_load_text.setTextColor(Color.parseColor("#b66643"));
            isLoading = false;
            return;
        }/** 如果没有更多数据*/
        else if (data.size() == 0 && !isLoading) {
            iv_load_img.setImageResource(R.drawable.no_media_data);
            if (tv_load_text == null || getActivity() == null) {

            } else {
                tv_load_text.setText(getActivity().getString(R.string.Label_Empty_NoData));
                tv_load_text.setTextColor(Color.parseColor("#909090"));
                if (type == 1) {
                    EventBus.getDefault().post(new ImageEmptyEvent(true));
                } else if (type == 2) {
                    EventBus.getDefault().post(new VideoEmptyEvent(true));
                }
            }
        }
        /** 获取到了数据*/
        else if (!isLoading && data.size() != 0) {
            ll_mediaLoad.setVisibility(View.GONE);
            if (type == 1) {
                EventBus.getDefault().post(new ImageEmptyEvent(false));
            } else if (type == 2) {
                EventBus.getDefault().post(new VideoEmptyEvent(false));
            }
        }
        // Holds the lastModified of the last time label already shown. If a new page opens with
        // the same value, its first row repeats that label and is dropped before appending.
        // Example: the list ends under label t=500 and the page starts with label t=500, so that
        // label is removed.
        long last = 0;

	        /*一共有三种情况
        1.加载第一页
		2.加载更多，不是最后一页
		三。加载最后一页*/
        if (isLoading && data.size() != 0) {
            for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
                if (adapterMultiMediaRecycler.data.get(i).path == null)
                    last = adapterMultiMediaRecycler.data.get(i).lastModified;
            }
            if (data.get(0).lastModified == last)
                data.remove(0);
            adapterMultiMediaRecycler.data.addAll(data);
            adapterMultiMediaRecycler.viewHolderFooter.changeState(false);
            isLoading = false;
            adapterMultiMediaRecycler.notifyDataSetChanged();
            return;
        } else if (isLoading && data.size() == 0 && adapterMultiMediaRecycler.data.size() > 21) {
            adapterMultiMediaRecycler.viewHolderFooter.showAll();
            isLoading = false;
            return;
        } else if (!isLoading && data.size() <= 21 && adapterMultiMediaRecycler.viewHolderFooter != null) {
            adapterMultiMediaRecycler.viewHolderFooter.changeState(false);
        }
        // A first page replaces the adapter's list reference with the presenter's list instead of
        // copying rows into it.
        if (data.size() != 0) {
            adapterMultiMediaRecycler.data = data;
            adapterMultiMediaRecycler.notifyDataSetChanged();
            RonLog.LogE("\u5237\u65b0\u9875\u9762");
        }

    }

    // 下载成功
    @Subscribe
    public void onEventMainThread(HasDownShowEvent event) {
        // Marks every row whose path equals the downloaded item's path, then refreshes the picture
        // fragment's adapter at index 0.
        for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
            if (event.getData().get(event.getIndex()).path.equals(adapterMultiMediaRecycler.data.get(i).path)) {
                adapterMultiMediaRecycler.data.get(i).showHadDowned = true;
            }
            ((DroneMultimediaLandActivity) getActivity()).fragments[0].adapterMultiMediaRecycler.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEventMainThread(HasDownShowVideoEvent event) {
        // Same matching as the picture handler, but refreshes the video fragment's adapter at
        // index 1.
        for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
            if (event.getData().get(event.getIndex()).path.equals(adapterMultiMediaRecycler.data.get(i).path)) {
                adapterMultiMediaRecycler.data.get(i).showHadDowned = true;
            }
            ((DroneMultimediaLandActivity) getActivity()).fragments[1].adapterMultiMediaRecycler.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_load_text:
                if (type == 1) {
                    // Retrying restarts paging at page 0, and the panel shows the loading state
                    // until hadGetImageList answers.
                    multiMediaPresenter.setImgPage(0);
                    multiMediaPresenter.getImgFromDrone();
                    ll_mediaLoad.setVisibility(View.VISIBLE);
                    iv_load_img.setImageResource(R.drawable.loading_media);
                    tv_load_text.setText(getActivity().getString(R.string.tryload));
                    tv_load_text.setTextColor(Color.parseColor("#909090"));
                } else {
                    // The video retry runs only when this is the video fragment and the video
                    // fragment's adapter exists.
                    if (((DroneMultimediaLandActivity) getActivity()).fragments[1].adapterMultiMediaRecycler != null && type == 2) {
                        multiMediaPresenter.setVideopage(0);
                        multiMediaPresenter.getVideoFromDrone();
                        ll_mediaLoad.setVisibility(View.VISIBLE);
                        iv_load_img.setImageResource(R.drawable.loading_media);
                        tv_load_text.setText(getActivity().getString(R.string.tryload));
                        tv_load_text.setTextColor(Color.parseColor("#909090"));
                    }
                }
                break;
            case R.id.dialog_btn_sure:
                break;
            default:
                // The view's tag carries the clicked item; its index is found by path with time
                // labels skipped, and stays 0 when no path matches.
                MultiMediaItemBean multiMediaItemBean = (MultiMediaItemBean) v.getTag();
                int currentItem = 0;
                // 查找被点击项在数据集合中的位置
                for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
                    if(adapterMultiMediaRecycler.data.get(i).path ==null) continue;
                    if (adapterMultiMediaRecycler.data.get(i).path.equals(multiMediaItemBean.path)) {
                        currentItem = i;
                        break;
                    }
                }

                {
                    // Pictures open the picture detail screen and any other non-null path opens
                    // the video detail screen. Both get the whole list, time labels included, with
                    // the index, and answer in onActivityResult.
                    if (multiMediaItemBean.path != null && multiMediaItemBean.type == MultiMediaItemBean.IMAGE) {
                        Intent detailIntent = new Intent(getActivity(), CloudPictureDetailActivity.class);
                        // The cast needs the list object to be Serializable, as ArrayList is.
                        detailIntent.putExtra("CloudDATALIST", (Serializable) adapterMultiMediaRecycler.data);
                        detailIntent.putExtra("CloudCurrentItem", currentItem);
                        startActivityForResult(detailIntent, CloudPictureDetailActivity.Request_PictrueDetail);
                    } else  if(multiMediaItemBean.path != null){
                        Intent detailIntent = new Intent(getActivity(), CloudVideoDetailActivity.class);
                        detailIntent.putExtra("CloudDATALIST", (Serializable) adapterMultiMediaRecycler.data);
                        detailIntent.putExtra("CloudCurrentItem", currentItem);
                        startActivityForResult(detailIntent, CloudVideoDetailActivity.Request_VideoDetail);
                    }
                }
        }
    }

    public void changeSelectType(boolean isSelect) {
        adapterMultiMediaRecycler.change2SelectType(isSelect);
    }

    private DialogUtils dialogUtils;


    /**
     * 当下载完毕后 遍历刷新界面
     */
    public void refresh(List<MultiMediaItemBean> selectMedia, int type) {
        // Marks each row whose path matches any downloaded item. The first item's type decides
        // which sibling adapter is refreshed, so the list should hold a single media type. Paths
        // must be non-null, which downLoadMedia ensures by skipping empty paths.
        if (selectMedia != null && selectMedia.size() != 0) {
            for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
                for (int j = 0; j < selectMedia.size(); j++) {
                    if (selectMedia.get(j).path.equals(adapterMultiMediaRecycler.data.get(i).path)) {
                        adapterMultiMediaRecycler.data.get(i).showHadDowned = true;
                    }
                }
            }
            if (selectMedia.get(0).type == MultiMediaItemBean.IMAGE) {
                ((DroneMultimediaLandActivity) getActivity()).fragments[0].adapterMultiMediaRecycler.notifyDataSetChanged();
            } else {
                ((DroneMultimediaLandActivity) getActivity()).fragments[1].adapterMultiMediaRecycler.notifyDataSetChanged();
            }
        }
    }

    // 下载多张图片 属性
    private DownloadListener downloadListener;

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * The target folder follows this.type. Only selected rows with a non-empty path are collected,
     * so time labels never enter the download.
     */
    public ArrayList<MultiMediaItemBean> downLoadMedia(LandMediaFragmentDownloadHelper landMediaFragmentDownloadHelper) {
        String medidaPath = null;
        if (this.type == 1) {
            medidaPath = GduConfig.BaseDirectory + "/" + GduConfig.ImageFileName;
        } else {
            medidaPath = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName;
        }


        ArrayList<MultiMediaItemBean> data = new ArrayList<MultiMediaItemBean>();
        for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
            MultiMediaItemBean multiMediaItemBean = adapterMultiMediaRecycler.data.get(i);
            if (multiMediaItemBean.isSelect && !TextUtils.isEmpty(multiMediaItemBean.path)) {
                data.add(multiMediaItemBean);
            }
        }
        landMediaFragmentDownloadHelper.setParameValus(data, downloadListener, medidaPath, this.type);
        // One to five items reset the helper's count and open the download dialog; more than five
        // open the dialog with only a button; none opens initDialogShow(false). Example: six items
        // go to initOnlyButton.
        if (data.size() > 0 && data.size() < maxSelectVideoNum + 1) {
            landMediaFragmentDownloadHelper.setCount(0);
            landMediaFragmentDownloadHelper.initDialogShow(true);
        } else if (data.size() > maxSelectVideoNum) {
            landMediaFragmentDownloadHelper.initOnlyButton();
        } else {
            landMediaFragmentDownloadHelper.initDialogShow(false);
        }
        return data;
    }

    /**
     * 删除文件(触发删除)
     */
    public void delelte(Activity activity) {
        // Counts selected media rows. If any selected path matches the URL of a running download
        // task, a toast is shown and nothing is deleted.
        count = 0;
        for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
            MultiMediaItemBean multiMediaItemBean = adapterMultiMediaRecycler.data.get(i);
            if (multiMediaItemBean.path == null) continue;
            if (multiMediaItemBean.isSelect) {
                final List<BaseDownloadTask> tasks = DroneDownlaodService.getTasks();
                for (BaseDownloadTask task : tasks) {
                    if (task.getUrl().equals(multiMediaItemBean.path)) {
                        dialogUtils.Toast(getString(R.string.Label_Cloud_Media_downloading_cannot_delete));
                        return;
                    }
                }
                count++;
            }

        }
        // Only the positive button starts deleteDroneFile; both buttons reset count.
        GeneralDialog deleteDialog = new GeneralDialog(activity, R.style.NormalDialog) {

            @Override
            public void positiveOnClick() {
                count = 0;
                deleteDroneFile();
            }

            @Override
            public void negativeOnClick() {
                count = 0;
            }
        };
        deleteDialog.setOnlycontent();
        if (count > 0) {
            // With a count the text comes from a format string that takes the count; with none it
            // asks the user to select pictures or videos.
            deleteDialog.setContentText(getString(type == PictureIndex ? R.string.DeletePicDialogContent : R.string.DeleteVideoDialogContent, count));
        } else {
            deleteDialog.setContentText(getString(type == PictureIndex ? R.string.PleaseSelectPicture : R.string.PleaseSelectVideo));
        }
        deleteDialog.show();

    }

    private void deleteDroneFile() {
        dialogUtils.creatWaitDialog(getActivity(), " ", getString(R.string.Label_Cloud_Media_deleteing));
        // The deletes run on a worker thread because each one is a blocking HTTP GET. A copy of
        // the adapter list is changed here, and it is handed to the adapter on the UI thread.
        final List<MultiMediaItemBean> remaining = new ArrayList<>(adapterMultiMediaRecycler.data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> removeName = new ArrayList<>();
                // Removing a row and stepping i back keeps the next row from being skipped.
                for (int i = 0; i < remaining.size(); i++) {
                    MultiMediaItemBean multiMediaItemBean = remaining.get(i);
                    if (multiMediaItemBean.path != null && multiMediaItemBean.isSelect) {
                        remaining.remove(i);
                        i--;
                        removeName.add(multiMediaItemBean.path);
                        // 通知飞机删除该文件
                        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                            if (multiMediaItemBean.type == MultiMediaItemBean.IMAGE) {
                                HttpUtil.sendGet("http://127.0.0.1:7068/uav.cgi?op=delete&type=pic&name=" + multiMediaItemBean.name);
                            } else {
                                HttpUtil.sendGet("http://127.0.0.1:7068/uav.cgi?op=delete&type=video&name=" + multiMediaItemBean.name);
                            }
                        } else {
                            if (multiMediaItemBean.type == MultiMediaItemBean.IMAGE) {
                                HttpUtil.sendGet("http://127.0.0.1/uav.cgi?op=delete&type=pic&name=" + multiMediaItemBean.name);
                            } else {
                                HttpUtil.sendGet("http://127.0.0.1/uav.cgi?op=delete&type=video&name=" + multiMediaItemBean.name);
                            }
                        }

                    }
                }
                // Drops time labels left without media: a label in last place, or a label whose
                // next row, when that row is not the final one, has an older lastModified.
                // Example: [label 20, label 10, p 10] loses label 20, and label 10 stays.
                for (int i = 0; i < remaining.size(); i++) {
                    MultiMediaItemBean multiMediaItemBean = remaining.get(i);
                    if (multiMediaItemBean.path == null) {
                        // 时间标签：若是最后一项，或下一项的时间早于它，则移除
                        if (i == remaining.size() - 1) {
                            remaining.remove(i);
                        } else if ((i + 1) < remaining.size() - 1 && remaining.get(i + 1).lastModified < multiMediaItemBean.lastModified) {
                            remaining.remove(i);
                            i--;
                        }
                    }
                }

                // A lone time label left over is removed so that the empty-list state can show.
                if (remaining.size() == 1 && remaining.get(0).path == null)
                    remaining.remove(0);
                // Restarts paging at page 0; a non-empty first page from this request later
                // replaces the list through hadGetImageList.
                if (type == 1) {
                    multiMediaPresenter.setImgPage(0);
                    multiMediaPresenter.getImgFromDrone();
                } else {
                    multiMediaPresenter.setVideopage(0);
                    multiMediaPresenter.getVideoFromDrone();
                }

                // Skipped when the fragment is no longer attached.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is swapped only on the UI thread, so the adapter never
                            // reads it while the worker is changing it.
                            adapterMultiMediaRecycler.data = remaining;
                            if (adapterMultiMediaRecycler.data.size() == 0) {
                                ll_mediaLoad.setVisibility(View.VISIBLE);
                                iv_load_img.setImageResource(R.drawable.no_media_data);
                                tv_load_text.setText(getActivity().getString(R.string.Label_Empty_NoData));
                                tv_load_text.setTextColor(Color.parseColor("#909090"));
                            }
                            dialogUtils.cancelWaitDailog();
                            adapterMultiMediaRecycler.notifyDataSetChanged();
                        }
                    });

            }
        }).start();

    }

    /**
     * 删除本地文件
     */
    public void delelteFile() {

        // Set when a removed item's type equals VideoIndex; it picks which empty event is posted
        // if the list ends up empty.
        boolean hasVideo = false;
        for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
            MultiMediaItemBean multiMediaItemBean = adapterMultiMediaRecycler.data.get(i);
            if (multiMediaItemBean.path != null && multiMediaItemBean.isSelect) {
                // Runs on the calling thread and changes the adapter list in place; stepping i
                // back keeps the next row in view. The file is deleted only if it is a regular
                // file.
                adapterMultiMediaRecycler.data.remove(i);
                File file = new File(multiMediaItemBean.path);
                if (file.isFile())
                    file.delete();
                i--;
                if (multiMediaItemBean.type == VideoIndex) {
                    hasVideo = true;
                }
            }
        }

        // Same time-label pruning as in deleteDroneFile, applied to the adapter list directly.
        for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
            MultiMediaItemBean multiMediaItemBean = adapterMultiMediaRecycler.data.get(i);
            if (multiMediaItemBean.path == null) {
                // 时间标签：若是最后一项，或下一项的时间早于它，则移除
                if (i == adapterMultiMediaRecycler.data.size() - 1) {
                    adapterMultiMediaRecycler.data.remove(i);
                } else if ((i + 1) < adapterMultiMediaRecycler.data.size() - 1
                        && adapterMultiMediaRecycler.data.get(i + 1).lastModified < multiMediaItemBean.lastModified) {
                    adapterMultiMediaRecycler.data.remove(i);
                    i--;
                }
            }
        }
        if (adapterMultiMediaRecycler.data.size() == 0) {
            if (!hasVideo) {
                EventBus.getDefault().post(new ImageEmptyEvent(true));
            } else {
                EventBus.getDefault().post(new VideoEmptyEvent(true));
            }
        }
        adapterMultiMediaRecycler.notifyDataSetChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results change the list.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CloudVideoDetailActivity.Request_VideoDetail) {
                // 接收Video编辑后的回调,删除成功后及时刷新
                List<String> removePath = CloudVideoDetailActivity.removePath;
                if (removePath != null) {
                    for (int i = 0; i < removePath.size(); i++) {
                        for (int k = 0; k < adapterMultiMediaRecycler.data.size(); k++) {
                            if (removePath.get(i).equals(adapterMultiMediaRecycler.data.get(k).path)) {
                                adapterMultiMediaRecycler.data.remove(k);
                                break;
                            }
                        }
                    }
                    adapterMultiMediaRecycler.notifyDataSetChanged();
                    removePath.clear();
                }

            } else {
                if (type == 1) {
                    // With no "DELETEDATA" extra the list is cleared and the no-data panel shown;
                    // otherwise the list is cleared and page 0 reloaded. The result Intent must
                    // not be null here.
                    if (data.getStringExtra("DELETEDATA") == null) {
                        ((DroneMultimediaLandActivity) getActivity()).fragments[0].adapterMultiMediaRecycler.data.clear();
                        ((DroneMultimediaLandActivity) getActivity()).fragments[0].adapterMultiMediaRecycler.notifyDataSetChanged();
                        ll_mediaLoad.setVisibility(View.VISIBLE);
                        iv_load_img.setImageResource(R.drawable.no_media_data);
                        tv_load_text.setText(getActivity().getString(R.string.Label_Empty_NoData));
                        tv_load_text.setTextColor(Color.parseColor("#909090"));
                    } else {
                        ((DroneMultimediaLandActivity) getActivity()).fragments[0].adapterMultiMediaRecycler.data.clear();
                        multiMediaPresenter.setImgPage(0);
                        multiMediaPresenter.getImgFromDrone();
                    }
                } else {
                    if (data.getStringExtra("DELETEDATA") == null) {
                        ((DroneMultimediaLandActivity) getActivity()).fragments[1].adapterMultiMediaRecycler.data.clear();
                        ((DroneMultimediaLandActivity) getActivity()).fragments[1].adapterMultiMediaRecycler.notifyDataSetChanged();
                        ll_mediaLoad.setVisibility(View.VISIBLE);
                        iv_load_img.setImageResource(R.drawable.no_media_data);
                        tv_load_text.setText(getActivity().getString(R.string.Label_Empty_NoData));
                        tv_load_text.setTextColor(Color.parseColor("#909090"));
                    } else {
                        ((DroneMultimediaLandActivity) getActivity()).fragments[1].adapterMultiMediaRecycler.data.clear();
                        multiMediaPresenter.setVideopage(0);
                        multiMediaPresenter.getVideoFromDrone();
                    }
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initViews, so events stop reaching handlers that touch
        // the adapter once the view is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
