/*
 * Shows pictures or videos, from local storage or from a drone, in a four-column grid where month
 * header rows (items whose path is null) split the entries. The fragment asks
 * MediaPicturePresenter for a list, and the presenter answers through hadGetImageList. That method
 * posts empty or non-empty events on EventBus and gives the list to the right page's adapter
 * through the fragments array of the shared MultiMediaFragment instance. Selection actions (edit
 * check, move to the camera folder, delete) walk the adapter's data and skip header rows. Results
 * from the detail screens and file events from EventBus change single entries through addOneData
 * and revomeOneData. File and HTTP work runs on background threads and posts list changes back to
 * the UI thread.
 */
package com.evralix.mvp_view.mainActivity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.event.FiterVideoEvent;
import com.evralix.event.ImageEmptyEvent;
import com.evralix.event.VideoEmptyEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_biz.mainActivity.MultiMediaBiz;
import com.evralix.mvp_presenter.mainActivity.MediaPicturePresenter;
import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.helper.AdapterMultiMediaRecycler;
import com.evralix.mvp_view.iview.mainActivity.MediaPictureView;
import com.evralix.mvp_view.locaolmedia.PictureDetailActivity;
import com.evralix.mvp_view.locaolmedia.VideoDetailActivity;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.HttpUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.file.FileUtil;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements MediaPictureView so the presenter can deliver lists to it, and View.OnClickListener
 * so one handler serves both taps on grid cells and the buttons of the delete dialog.
 */
public class PictrueFragment extends BaseFragment implements MediaPictureView, View.OnClickListener {

    private RecyclerView recyclerView;
    private DialogUtils dialogUtils;
    private AdapterMultiMediaRecycler adapterMultiMediaRecycler;
    /**
     * Page kind read from the "key" argument: 1 for pictures and 2 for videos. addOneData also
     * uses type - 1 as the index into MultiMediaFragment's fragments array, so the picture page
     * sits in slot 0 and the video page in slot 1.
     */
    private int   type;
    private BaseFragActivity mainActivity;
    public static final int PictureIndex = 1;
    public static final int VideoIndex   = 2;
    private View noPicture;
    /**
     * Set by delelte from the selected items, where an "http:" path prefix marks drone media.
     * onClick reads it to choose between deleteDroneFile and delelteFile.
     */
    private boolean isDroneMedia;//无人机的媒体
    private MediaPicturePresenter multiMediaPresenter;
    private ImageView noPicture_icon;
    private TextView  noPicture_intro;
    private View      ll_mediaLoad;//加载列表时显示的布局
    private boolean isAddView;//为真时为添加视频模式
    /**
     * Read from the "HadSelectNum" argument, which defaults to -1 when absent. Any other value
     * switches the adapter into selection mode in initViews.
     */
    private int     hadSelectNum;//添加视频之前已经选择了N 个需要编辑的视频
    /**
     * Kept so that a call to moveMedia2Camera made while a move is still running does not start a
     * second worker.
     */
    private Thread   moveMedia2CameraThread;
    public static boolean needRefreshMP4 = false;
    public static final String SelectVideoPath                        = "SelectVideoPath";
    /**
     * Upper limit used by editPictures on the video page. moveMedia2Camera checks the literal 5 on
     * both pages instead.
     */
    public static final int    maxSelectVideoNum                      = 5;
    /**
     * Passed to the adapter only once, in initViews. setOnSelelctChange must therefore be called
     * before initViews, because a later assignment to this field does not reach the adapter.
     */
    private View.OnClickListener onClickListener;

    public void setOnSelelctChange(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_media_picture;
    }

    @Override
    public void findViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_multimedia_frag);
        noPicture = view.findViewById(R.id.include_layout_no_picture);
        noPicture_icon = view.findViewById(R.id.iv_mediaFrag_noMedia);
        noPicture_intro = view.findViewById(R.id.tv_mediaFrag_noMedia);
        ll_mediaLoad = view.findViewById(R.id.ll_mediaLoad);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Evaluates as (picture page and pager on page 0) or isExitPic, since && binds tighter
        // than ||. A set isExitPic therefore triggers a picture reload from either page, and
        // hadGetImageList clears it afterwards.
        if(type == 1 && MultiMediaFragment.getInstance().viewPager.getCurrentItem() == 0 || GlobalVariable.isExitPic)
        {
            if (noPicture!= null) {
                noPicture_icon.setImageResource(R.drawable.empty_nodata);
                noPicture_intro.setText(getString(R.string.Label_Empty_NoData));
                // Shows the loading layout. hadGetImageList hides it again when the list arrives.
                ll_mediaLoad.setVisibility(View.VISIBLE);
            }
            multiMediaPresenter.getSDImageList();
        }
        if(GlobalVariable.ISEXIT && type != 1){
            // The flag is cleared before the reload, so each time it is set produces exactly one
            // video reload.
            GlobalVariable.ISEXIT = false;
            noPicture_icon.setImageResource(R.drawable.empty_nodata);
            noPicture_intro.setText(getString(R.string.Label_Empty_NoData));
            ll_mediaLoad.setVisibility(View.VISIBLE);
            multiMediaPresenter.getSDMP4List(isAddView);
        }
        if(SPUtils.getBoolean(getActivity(),"hasDownload")&&MultiMediaFragment.getInstance().fragments[1]!=null){
            // The preference flag is reset first, so one finished download causes one refresh of
            // the video list. The list is routed to the video page by hadGetImageList.
            SPUtils.put(getActivity(),"hasDownload",false);
            noPicture_icon.setImageResource(R.drawable.empty_nodata);
            noPicture_intro.setText(getString(R.string.Label_Empty_NoData));
            multiMediaPresenter.getSDMP4List(isAddView);
        }
    }

    @Override
    public void onDestroyView() {
        // Balances the register call in initViews. After this, onMergeVideo gets no more events
        // for this view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        dialogUtils = new DialogUtils(getActivity());
        // getArguments() must be non-null here, because the page type, add mode and selection
        // count all come from it.
        type = getArguments().getInt("key");
        isAddView = getArguments().getBoolean("addVideo");
        hadSelectNum = getArguments().getInt("HadSelectNum", -1);
        mainActivity = (BaseFragActivity) getActivity();
        recyclerView.setHasFixedSize(true);
        // Four cells per row. The span lookup below makes header rows fill a whole row.
        final GridLayoutManager manager = new GridLayoutManager(mainActivity, 4);

        final List<MultiMediaItemBean> data = new ArrayList<>();

        //设置SpanSize 保证每一个占多少个SpanSize
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows (null path) span all 4 columns so each month starts on a new row,
                // and media items take one cell. Any position past the end of data also gets the
                // full width. Example: [header, a, b, c, d, e] gives the header alone, then a–d,
                // then e on a third row.
                if (position < adapterMultiMediaRecycler.data.size()) {
                    if (adapterMultiMediaRecycler.data.get(position).path == null) {
                        return 4;
                    } else {
                        return 1;
                    }
                }
                return 4;
            }

        });
        recyclerView.setLayoutManager(manager);
        // The span lookup reads adapterMultiMediaRecycler.data each time it is called, so it
        // follows whatever list is assigned to the adapter later.
        adapterMultiMediaRecycler = new AdapterMultiMediaRecycler(mainActivity, data, manager, false);
        if (hadSelectNum != -1) {// -1标识 不需要选择
            adapterMultiMediaRecycler.change2SelectType(true);
        }
        recyclerView.setAdapter(adapterMultiMediaRecycler);

        adapterMultiMediaRecycler.setOnClickListener(this);
        adapterMultiMediaRecycler.setOnSelectChangeLis(onClickListener);

        multiMediaPresenter = new MediaPicturePresenter(this);
        //如果是视频  先从SDK请求一次列表
        if (type == 2) {
            noPicture_icon.setImageResource(R.drawable.empty_nodata);
            noPicture_intro.setText(getString(R.string.Label_Empty_NoData));
            multiMediaPresenter.getSDMP4List(isAddView);
        }
        // Add mode shows the loading layout until hadGetImageList hides it.
        if (isAddView) {//添加视频模式 需要显示LoadingView
            ll_mediaLoad.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initLisenter() {
        /**
         * 如果有下载完成并且切换到的图片页面那么更新下有无
         */
        MultiMediaFragment.getInstance().setSelectedListener(new MultiMediaFragment.SelectedListener() {
            @Override
            public void selected() {
                // Runs when MultiMediaFragment reports a page selection. If "hasDownloadPic" is
                // set and page 0 is showing, the flag is cleared and the picture page's empty view
                // is reset before the reload. The result reaches fragments[0] through
                // hadGetImageList, even though this fragment's presenter makes the request.
                if(SPUtils.getBoolean(getActivity(),"hasDownloadPic")&&MultiMediaFragment.getInstance().fragments[0]!=null){
                    if(MultiMediaFragment.getInstance().viewPager.getCurrentItem() == 0){
                        SPUtils.put(getActivity(),"hasDownloadPic",false);
                        MultiMediaFragment.getInstance().fragments[0].noPicture_icon.setImageResource(R.drawable.empty_nodata);
                        MultiMediaFragment.getInstance().fragments[0].noPicture_intro.setText(getString(R.string.Label_Empty_NoData));
                        multiMediaPresenter.getSDImageList();
                    }
                }
            }
        });
    }

    /****
     * 磁卡链接状态改变了
     * @param type
     */
    public void changeSdkType(byte type) {
        //sdk
        if (type == 1) {
            // The parameter type hides the field, so this.type is the page kind. Source value 1
            // means the SD card; any other value loads from the drone.
            if (this.type == 1) {
                multiMediaPresenter.getSDImageList();
            } else {
                multiMediaPresenter.getSDMP4List(isAddView);
            }
        }else{//无人机链接
            // Drone branch: the picture page asks for drone images and the video page for drone
            // videos.
            if(this.type == 1){
                multiMediaPresenter.getImgFromDrone();
            }else{
                multiMediaPresenter.getVideoFromDrone();
            }
        }
    }

    /**
     * Nothing is shown when the presenter starts a task. Loading feedback comes from ll_mediaLoad
     * instead.
     */
    @Override
    public void taskBegin() {

    }

    @Override
    public void hadGetImageList(final List<MultiMediaItemBean> data,int mediaType) {
        // Hidden first so the loading layout goes away even on the early returns below.
        ll_mediaLoad.setVisibility(View.GONE);
        if(MultiMediaFragment.getInstance().viewPager == null){
            YhLog.LogE("Picture的MultiMediaFragment.getInstance().viewPager == null");
            return ;
        }
        // mediaType 1 posts an ImageEmptyEvent and 2 a VideoEmptyEvent, with true for an empty
        // list and false otherwise. Any other mediaType posts nothing.
        if(data.size() == 0){
            if(mediaType == 1){
                EventBus.getDefault().post(new ImageEmptyEvent(true));//相册为空
            }else if(mediaType == 2){
                EventBus.getDefault().post(new VideoEmptyEvent(true));//相册为空
            }
        }else{
            if(mediaType == 1){
                EventBus.getDefault().post(new ImageEmptyEvent(false));//相册不为空
            }else if(mediaType == 2){
                EventBus.getDefault().post(new VideoEmptyEvent(false));//相册不为空
            }
        }

        // An empty result leaves the adapter's previous data in place. Only the events above
        // report the empty state.
        if(data.size() == 0){
            return ;
        }

        if(MultiMediaFragment.getInstance().viewPager.getCurrentItem() == 0&&data.size()>=1&&data.get(1).path.endsWith("jpg")||data.get(1).path.endsWith("jpeg")||GlobalVariable.isExitPic){
            //图片
            MultiMediaFragment.getInstance().fragments[0].noPicture.setVisibility(View.GONE);
            MultiMediaFragment.getInstance().fragments[0].adapterMultiMediaRecycler.data = data;
            MultiMediaFragment.getInstance().fragments[0].adapterMultiMediaRecycler.notifyDataSetChanged();

        }else if(mediaType == 2&&data.size()>=1&&data.get(1).path.endsWith("mp4")){
            //视频
            if(getArguments().getBoolean("addVideo")){
                // In add-video mode the list goes to this fragment's own adapter and not to the
                // shared video page in fragments[1].
                noPicture.setVisibility(View.GONE);
                adapterMultiMediaRecycler.data = data;
                adapterMultiMediaRecycler.notifyDataSetChanged();
                // Durations and covers are filled in afterwards on a worker thread, and each cell
                // refreshes as its item is done.
                getVideoDuration(adapterMultiMediaRecycler.data,adapterMultiMediaRecycler);

            }else{
                YhLog.LogE("==============================");
                MultiMediaFragment.getInstance().fragments[1].noPicture.setVisibility(View.GONE);
                MultiMediaFragment.getInstance().fragments[1].adapterMultiMediaRecycler.data = data;
                MultiMediaFragment.getInstance().fragments[1].adapterMultiMediaRecycler.notifyDataSetChanged();
                getVideoDuration(MultiMediaFragment.getInstance().fragments[1].adapterMultiMediaRecycler.data,MultiMediaFragment.getInstance().fragments[1].adapterMultiMediaRecycler);
            }
        }
        // Cleared here so that the forced picture reload in onStart happens only once.
        GlobalVariable.isExitPic = false;

    }

    /****
     * 视频转码成功后  发个事件 这里接受   有刷新 有更新 有添加单个数据
     * @param fiterVideoEvent
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMergeVideo(FiterVideoEvent fiterVideoEvent) {
        RonLog.LogE("FiterVideoEvent:"+fiterVideoEvent.type+","+fiterVideoEvent.path);
        // Type 1 events are ignored. A type 3 event on the video page reloads the whole list and
        // then still falls through to add its single path below.
        if (fiterVideoEvent.type == 1) {
            return;
        } else {
            if (fiterVideoEvent.type == 3&&type == 2) {
                if(multiMediaPresenter!= null){
                    multiMediaPresenter.getSDMP4List(isAddView);
                }
            }
        }

        // The video page only adds .mp4 paths and other pages only add .jpg paths, each to its
        // own list through addOneData.
        if (type == 2&&fiterVideoEvent.path.endsWith(".mp4")) {//文件是MP4格式
            if(type == 1){
                return;
            }
            // addOneData checks that the path is an existing file before anything is added.
            addOneData(fiterVideoEvent.path);
        } else if (type != 2&&fiterVideoEvent.path.endsWith(".jpg")) {
            addOneData(fiterVideoEvent.path);
        }
    }

    /**
     * Walks the list on a new thread and skips header rows. For each item it calls
     * MultiMediaBiz.save2Cover, reads the duration through getMp4Legnth, and then posts
     * notifyItemChanged for that index to the UI thread.
     */
    private void getVideoDuration(final List<MultiMediaItemBean> data, final AdapterMultiMediaRecycler adapterMultiMediaRecycler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < data.size(); i++) {
                    if(data.get(i).path == null){
                        continue;
                    }
                    MultiMediaBiz.save2Cover(data.get(i).path,data.get(i).name,data.get(i).lastModified);
                    data.get(i).duration = getMp4Legnth(data.get(i).path);
                    // A final copy of the index, because the inner Runnable needs an effectively
                    // final value.
                    final int finalI = i;
                    // Stops once the fragment has been detached, because getActivity() then returns
                    // null.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterMultiMediaRecycler.notifyItemChanged(finalI);
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    public void onClick(View view) {
        // The dialog button ids come from the two-button dialog that delelte opens with this
        // fragment as its listener. Any other view is a grid cell whose tag holds its
        // MultiMediaItemBean.
        switch (view.getId()) {
            case R.id.dialog_btn_sure:      //确定

                dialogUtils.cancelDailog();
                // isDroneMedia was set by delelte from the same selection.
                if (isDroneMedia) {
                    deleteDroneFile();
                } else {
                    delelteFile();
                }
                break;
            case R.id.dialog_btn_cancel:   //取消
                dialogUtils.cancelDailog();
                break;
            default:
                //详情
                MultiMediaItemBean tag = (MultiMediaItemBean) view.getTag();
                // Finds the tapped item's index by comparing paths, or keeps 0 if none matches.
                // The index counts header rows. Example: tapping the second photo in [header, p1,
                // p2] gives i = 2, which fits the full list passed as DATALIST.
                int i = 0;
                for (int j = 0; j < adapterMultiMediaRecycler.data.size(); j++) {
                    if(adapterMultiMediaRecycler.data.get(j).path != null){
                        if(adapterMultiMediaRecycler.data.get(j).path.equals(tag.path)){
                            i = j;
                            break;
                        }
                    }
                }
                // Images open the picture detail with Request_PictrueDetail, whose result
                // onActivityResult handles. Other items with a path open the video detail with
                // request code 18. Tapping a header (null path) opens nothing.
                if (tag.path != null&&tag.type == MultiMediaItemBean.IMAGE) {
                        Intent intent = new Intent(getActivity(), PictureDetailActivity.class);
                        // The cast needs the adapter's list to be Serializable at run time, as an
                        // ArrayList is.
                        intent.putExtra("DATALIST", (Serializable) adapterMultiMediaRecycler.data);
                        intent.putExtra("CurrentItem", i);
                        startActivityForResult(intent, PictureDetailActivity.Request_PictrueDetail);
                } else {
                    if (tag.path != null) {
                        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                        intent.putExtra("DATALIST", (Serializable) adapterMultiMediaRecycler.data);
                        intent.putExtra("CurrentItem", i);
                        startActivityForResult(intent, 18);
                    }
                }
                break;
        }

    }

    public void changeSelectType(boolean isEdit) {
        // Turns selection mode on or off for the grid.
        adapterMultiMediaRecycler.change2SelectType(isEdit);
    }

    /**
     * Counts the selected non-header items and collects their paths. On the video page the loop
     * stops as soon as the count passes maxSelectVideoNum, so the count is at most 6 there.
     * Example: 7 selected videos stop at 6, which is above 5, so the "less than 5 videos" dialog
     * shows.
     */
    public void editPictures(){
        List<String> paths = new ArrayList<>();
        int per = 0;
        for(int i=0;i<adapterMultiMediaRecycler.data.size();i++){
            MultiMediaItemBean m = adapterMultiMediaRecycler.data.get(i);
            if(m.path != null){
                if(m.isSelect){
                    per++;
                    paths.add(m.path);
                    if(per > maxSelectVideoNum && type == 2){
                        break;
                    }
                }
            }
        }
        // The picture page needs exactly one selected picture. The video page needs from 1 to
        // maxSelectVideoNum videos. Any other count shows a warning dialog.
        if(type == 1){//图片
            if(per > 1){
                dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt),getString(R.string.OnlySuportOnePicture),getString(R.string.Label_Sure));
                return;
            }else if(per == 0){
                dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt),getString(R.string.PleaseSelectPicture),getString(R.string.Label_Sure));
                return;
            }

        }else{
            if(per > maxSelectVideoNum){
                dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt),getString(R.string.PleaseSelectLess5Video),getString(R.string.Label_Sure));
                return;
            }else if(per == 0){
                dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt),getString(R.string.PleaseSelectVideo),getString(R.string.Label_Sure));
                return;
            }
        }
    }

    public void moveMedia2Camera(final Handler handler) {
        // Counts only selected items that have a path, so header rows never count toward the limit
        // of 5.
        int per = 0;
        for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
            MultiMediaItemBean m = adapterMultiMediaRecycler.data.get(i);
            if (m.path != null) {
                if (m.isSelect) {
                    per++;
                }
            }
        }

        if( per > 5){
            // Uses a new DialogUtils for this warning and not the field instance.
            DialogUtils dialogUtils = new DialogUtils(getActivity());
            if(type == 1){
                dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt), getString(R.string.MaxSave5_Pic), getString(R.string.Label_Sure));
            }else{
                dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt),  getString(R.string.MaxSave5_Video), getString(R.string.Label_Sure));
            }
            return;
        }

        if (per == 0) {
            dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt), getString(type == 1 ? R.string.PleaseSelectPicture : R.string.PleaseSelectVideo), getString(R.string.Label_Sure));
            return;
        }

        // Shows the loading dialog before the worker starts.
        DialogUtils.createLoadDialog(getActivity());
        // Starts a worker only when none exists or the last one has finished.
        if (moveMedia2CameraThread == null || !moveMedia2CameraThread.isAlive()) {
            moveMedia2CameraThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    FileUtil fileUtil = new FileUtil();
                    // The worker reads the adapter's list directly and handles each selected
                    // non-header item in order.
                    for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
                        MultiMediaItemBean m = adapterMultiMediaRecycler.data.get(i);
                        if (m.path != null) {
                            if (m.isSelect) {

                                String path = m.path;

                                File newFile = new File(Environment.getExternalStorageDirectory() + File.separator+"相机");
                                    // The target folder is DCIM/Camera on external storage. The
                                    // path used in the calls below gets a trailing separator.
                                    newFile = new File(Environment.getExternalStorageDirectory() + File.separator+ Environment.DIRECTORY_DCIM+ File.separator+"Camera"+ File.separator);
                                int result = -1;
                                // Drone items (path starting "http:") move their local coverPath
                                // file. Local items move the file at their own path.
                                if(path.startsWith("http:")){//sdk
                                    result = fileUtil.moveFile(m.coverPath, newFile.getPath()+ File.separator);
                                }else{
                                    result = fileUtil.moveFile(m.path, newFile.getPath()+ File.separator);
                                }
                                RonLog.LogE("移动的结果:"+result);
                                if (result == 0) {// 0: 移动成功
                                    try {
                                        // A media scanner broadcast makes the moved file visible
                                        // to gallery apps. The URI is built from m.name, so the
                                        // file is expected to keep its name in the target folder.
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri uri = Uri.fromFile(new File(newFile.getPath(), m.name));
                                        intent.setData(uri);
                                        // If the fragment has been detached, getActivity() returns
                                        // null and the resulting exception is caught here, so the
                                        // loop goes on to the next item.
                                        getActivity().sendBroadcast(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // One message with what 1 is sent for each successful move, so
                                    // the caller's handler receives as many messages as files were
                                    // moved.
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }
                }
            };
            moveMedia2CameraThread.start();
        }
    }

    public void delelte() {
        int per = 0;
        for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
            MultiMediaItemBean m = adapterMultiMediaRecycler.data.get(i);
            if (m.path != null) {
                if (m.isSelect) {
                    per++;
                    // Overwritten for each selected item, so the last selected item decides
                    // between drone and local deletion.
                    isDroneMedia = m.path.startsWith("http:");
                }
            }
        }
        // Any open dialog is closed before the next one opens.
        dialogUtils.cancelDailog();
        if (per > 0) {
            // The selected count is passed as a format argument to the delete message string.
            dialogUtils.createDialogWith2Btn(getString(R.string.WarmPrompt), getString(type == 1 ? R.string.DeletePicDialogContent : R.string.DeleteVideoDialogContent,per), getString(R.string.Label_cancel), getString(R.string.Label_Sure), this);
        } else {

            dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt), getString(type == 1 ? R.string.PleaseSelectPicture : R.string.PleaseSelectVideo), getString(R.string.Label_Sure));
        }
    }

    /****
     * 删除无人机图片或者视频
     */
    public  void  deleteDroneFile(){
        // The HTTP delete calls run on a worker thread against a copy of the list. The adapter
        // only takes the copy and is notified afterwards, on the UI thread.
        final List<MultiMediaItemBean> data = new ArrayList<>(adapterMultiMediaRecycler.data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> drones = new ArrayList<>();
                // Works on the copy only, so the adapter's list is untouched until the UI-thread
                // update at the end.
                for (int i = 0; i < data.size(); i++) {
                    MultiMediaItemBean m = data.get(i);
                    int position = i;
                    if (m.path != null) {   //如果元素显示类型不是照片头
                        if (m.isSelect) {
                            // Removing at i and stepping i back keeps the next item from being
                            // skipped. Example: in [h, a*, b*], removing a at i=1 sets i to 0, and
                            // the next pass reads b at index 1.
                            data.remove(position);
                            i--;
                        } else {
                            continue;
                        }
                        drones.add(m.path);
                        // The connection type selects which form of delete request is sent. One
                        // request goes out for each selected item, named by m.name.
                        if(GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB){
                            if (m.type == MultiMediaItemBean.IMAGE) {
                                HttpUtil.sendGet("http://127.0.0.1:7068/uav.cgi?op=delete&type=pic&name=" + m.name);
                            } else {
                                HttpUtil.sendGet("http://127.0.0.1/uav.cgi?op=delete&type=video&name=" + m.name);
                            }
                        }else {
                            if (m.type == MultiMediaItemBean.IMAGE) {
                                HttpUtil.sendGet("http://127.0.0.1/uav.cgi?op=delete&type=pic&name=" + m.name);
                            } else {
                                HttpUtil.sendGet("http://127.0.0.1/uav.cgi?op=delete&type=video&name=" + m.name);
                            }
                        }
                    }
                }
                // Second pass that removes month headers left with no items. A header in the last
                // place is dropped. A header further up is dropped when the entry after it is
                // older. A header in the second-to-last place is kept, because i + 1 < size - 1
                // fails there.
                for (int i = 0; i < data.size(); i++) {
                    MultiMediaItemBean m = data.get(i);
                    if (m.path == null) {// 如果是时间
                        if (i == data.size() - 1) {//是最后一个元素
                            data.remove(i);
                        } else {
                            if (i + 1 < data.size() - 1) {// 中间的 那么下一个的时间如果早于m 那么删除m
                                if (data.get(i + 1).lastModified < m.lastModified) {
                                    data.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                }

                // Stops without touching the adapter if the fragment was detached while the
                // requests ran.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapterMultiMediaRecycler.data = data;
                        adapterMultiMediaRecycler.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the calling thread and changes the adapter's list in place. It deletes the selected
     * local files, prunes headers the same way deleteDroneFile does, and then sets the empty view
     * and empty event from what is left.
     */
    public void delelteFile() {
        boolean isPictrue = true;
        for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
            MultiMediaItemBean m = adapterMultiMediaRecycler.data.get(i);
            int position = i;
            if (m.path != null) {   //如果元素显示类型不是照片头
                if (m.isSelect) {
                    // Removing the item here and stepping i back below keeps the index on the item
                    // that moved into this slot.
                    adapterMultiMediaRecycler.data.remove(position);
                } else {
                    continue;
                }

            }else{
                continue;
            }
            File localFile = new File(m.path);
            // Only a regular file at the path is deleted. The item leaves the list either way.
            if(localFile.isFile()){
                localFile.delete();
            }
            i--;

            // Once any deleted item is a video, the empty event below is a VideoEmptyEvent and not
            // an ImageEmptyEvent.
            if(m.type == MultiMediaItemBean.MEDIA){
                isPictrue = false;
            }
        }
        for (int i = 0; i < adapterMultiMediaRecycler.data.size(); i++) {
            MultiMediaItemBean m = adapterMultiMediaRecycler.data.get(i);
            if (m.path == null) {
                if (i == adapterMultiMediaRecycler.data.size() - 1) {//是最后一个元素
                    adapterMultiMediaRecycler.data.remove(i);
                } else {
                    if (i + 1 < adapterMultiMediaRecycler.data.size() - 1) {// 中间的 那么下一个的时间如果早于m 那么删除m
                        if (adapterMultiMediaRecycler.data.get(i + 1).lastModified < m.lastModified) {
                            adapterMultiMediaRecycler.data.remove(i);
                            i--;
                        }
                    }
                }
            }
        }
        // A single remaining entry that is a header is removed, so the list becomes empty and the
        // empty view shows.
        if(adapterMultiMediaRecycler.data.size() == 1){
            for(int i=0;i<adapterMultiMediaRecycler.data.size();i++){
                YhLog.LogE("path="+adapterMultiMediaRecycler.data.get(i).path);
                if(adapterMultiMediaRecycler.data.get(i).path == null){
                    adapterMultiMediaRecycler.data.remove(i);
                }
            }
        }
        if(adapterMultiMediaRecycler.data.size() == 0){
            if(isPictrue){
                EventBus.getDefault().post(new ImageEmptyEvent(true));
            }else{
                EventBus.getDefault().post(new VideoEmptyEvent(true));
            }
            noPicture.setVisibility(View.VISIBLE);
        }else{
            noPicture.setVisibility(View.GONE);
        }
        adapterMultiMediaRecycler.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回后 如果列表为空 那么重新加载列表
            if (resultCode == Activity.RESULT_OK) {
                // After a successful return, a page whose shared list in the fragments array is
                // empty is loaded again.
                if(type == 1 &&MultiMediaFragment.getInstance().fragments[0].adapterMultiMediaRecycler.data.size() == 0){
                    multiMediaPresenter.getSDImageList();
                }else if(type == 2 && MultiMediaFragment.getInstance().fragments[1].adapterMultiMediaRecycler.data.size() == 0){
                    multiMediaPresenter.getSDMP4List(isAddView);
                }
            }
        if(requestCode == PictureDetailActivity.Request_PictrueDetail){//打开相册详情返回
            if(resultCode == Activity.RESULT_OK){
                // With RESULT_OK on this request, data is expected to be non-null. ADDDATA and
                // DELETEDATA each carry one path, and either may be absent.
                String addData = data.getStringExtra("ADDDATA");
                if(addData != null){
                    addOneData(addData);
                }
                String deleteData = data.getStringExtra("DELETEDATA");
                if(deleteData != null){
                    revomeOneData(deleteData);
                }
            }
        }
    }

    /**
     * Builds an item only when the path names an existing file. The item is then put on the UI
     * thread into the list of fragments[type - 1], under the right month header.
     */
    public void addOneData(String path){
        final MultiMediaItemBean multiMediaItemBean = new MultiMediaItemBean();
        final Calendar calendar = Calendar.getInstance();
        final File localFile = new File(path);
        if(localFile.isFile()){
            multiMediaItemBean.path = path;
            // The item joins this page's own list: a picture on the picture page (type 1), a
            // video on the video page (type 2).
            multiMediaItemBean.type = type == 2 ? MultiMediaItemBean.MEDIA : MultiMediaItemBean.IMAGE;
            multiMediaItemBean.lastModified = localFile.lastModified();
            multiMediaItemBean.name = localFile.getName();
            // Videos get a cover name from RonStringUtils.createVideoThumbnailName. A picture uses
            // its own file as cover.
            multiMediaItemBean.coverPath = type == 2 ? RonStringUtils.createVideoThumbnailName(localFile.getName()) : path;
            // Runs on the caller's thread and reads the media file before the UI update is posted.
            multiMediaItemBean.duration = getMp4Legnth(path);
            if(getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取文件中的年月
                        calendar.setTimeInMillis(localFile.lastModified());
                        final int year = calendar.get(Calendar.YEAR);
                        final int month = calendar.get(Calendar.MONTH);
                        // Cleared so that, when the list is empty, the fields below read the
                        // default epoch of January 1970. A new header is then added unless the
                        // file itself dates from that month.
                        calendar.clear();

                        //获取列表中最新的年月
                        if(MultiMediaFragment.getInstance().fragments[type - 1].adapterMultiMediaRecycler.data.size()>0){
                            // Reads the first entry, which is expected to be the header of the
                            // newest month.
                            calendar.setTimeInMillis(MultiMediaFragment.getInstance().fragments[type - 1].adapterMultiMediaRecycler.data.get(0).lastModified);
                        }

                        final int lastYear = calendar.get(Calendar.YEAR);
                        final int lastMonth = calendar.get(Calendar.MONTH);


                        // The new file joins the newest month when its year and month match the
                        // first entry of the list. In that case it goes in at index 1, right
                        // after that month's header. Otherwise a new header for the first day of
                        // its month is put at index 0, followed by the file.
                        if (year == lastYear && month == lastMonth) {//年月相等
                            MultiMediaFragment.getInstance().fragments[type - 1].adapterMultiMediaRecycler.data.add(1, multiMediaItemBean);
                            MultiMediaFragment.getInstance().fragments[type - 1].adapterMultiMediaRecycler.notifyDataSetChanged();
                        } else {
                            //加头
                            MultiMediaItemBean first = new MultiMediaItemBean();
                            calendar.clear();
                            // The header time is midnight on the first day of the file's month.
                            // Example: a file modified on 15 March gets a header at 1 March 00:00.
                            calendar.set(year, month, 1, 0, 0);
                            first.lastModified = calendar.getTimeInMillis();
                            first.path = null;

                            MultiMediaFragment.getInstance().fragments[type - 1].adapterMultiMediaRecycler.data.add(0, first);
                            MultiMediaFragment.getInstance().fragments[type - 1].adapterMultiMediaRecycler.data.add(1, multiMediaItemBean);
                            MultiMediaFragment.getInstance().fragments[type - 1].adapterMultiMediaRecycler.notifyDataSetChanged();
                        }
                    }
                });

            }
        }
    }

    public void revomeOneData(String path){
        RonLog.LogE("删除的path:" + path);
        // Finds the item by path, notifies the adapter of the removal at its index and removes it.
        // If nothing matches, i is set back to 0 and the placeholder bean stays in use.
        String deletePath = path;
        int i = 0;
        boolean found = false;
        MultiMediaItemBean multiMediaItemBean = new MultiMediaItemBean();
        for(i=0;i<adapterMultiMediaRecycler.data.size();i++){
            if(adapterMultiMediaRecycler.data.get(i).path != null){
                if(adapterMultiMediaRecycler.data.get(i).path.equals(deletePath)){
                    RonLog.LogE("删除的path 成功");
                    multiMediaItemBean = adapterMultiMediaRecycler.data.get(i);
                    adapterMultiMediaRecycler.notifyItemRemoved(i);
                    adapterMultiMediaRecycler.data.remove(i);
                    found = true;
                    break;
                }
            }
        }
        if(!found){
            i = 0;
        }

        Calendar calendar = Calendar.getInstance();
        int number =0;
        // Counts the remaining entries in the removed item's year and month, the header included,
        // since headers carry a time in their month.
        for (int j=0;j< adapterMultiMediaRecycler.data.size();j++){
            calendar.setTimeInMillis(multiMediaItemBean.lastModified);
            final int year = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            calendar.clear();

                calendar.setTimeInMillis(adapterMultiMediaRecycler.data.get(j).lastModified);
            final int lastYear = calendar.get(Calendar.YEAR);
            final int lastMonth = calendar.get(Calendar.MONTH);

            calendar.clear();
            if (year == lastYear && month == lastMonth) {//年月相等
                number = 1 + number;
            }
            }
        // A count of 1 means only the month header is left, and that header is taken to be the
        // entry right before the removed item. Example: removing a at index 3 of [h(Apr), x(Apr),
        // h(Mar), a(Mar)] leaves one March entry, so index 2, h(Mar), is removed.
        if(number ==1){

            adapterMultiMediaRecycler.notifyItemRemoved(i-1);
            adapterMultiMediaRecycler.data.remove(i-1);
        }
        // Shows the empty view once no entry is left. Nothing here hides it again.
        if(adapterMultiMediaRecycler.data.size() == 0){
            noPicture.setVisibility(View.VISIBLE);
        }

    }

    public final int Request_EditPicture = 17;
    /****
     * 获取视频时长
     * @param strPath
     * @return
     */
    private int getMp4Legnth(String strPath) {
        // A null or empty path gives -1 without creating a retriever.
        if(TextUtils.isEmpty(strPath)){
            return -1;
        }
        String length = "-1";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // Any failure while opening or reading the file is caught, and length stays "-1".
            mmr.setDataSource(strPath);
            // Android reports the duration in milliseconds as a string.
            length = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released in finally, so its native resources are freed on
                // success and on failure.
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // extractMetadata returns null when the duration key is absent. That case also gives -1.
        if(TextUtils.isEmpty(length)){
            return -1;
        }
        // Example: "12345" gives 12345, about 12 seconds.
        return Integer.parseInt(length);
    }

}
