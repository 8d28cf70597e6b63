/*
 * Builds and queues NoHttp downloads for a list of selected media items. setParameValus must run
 * first: it stores the items, listener, target directory and type, and resets the request list.
 * initDialogShow asks for confirmation. On the positive button, if items were selected and no
 * download is running, it sets the shared isDowning flag, creates one request per item and submits
 * one through startDownLoad. Each startDownLoad call queues the next request, using the count as
 * the queue's id.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;

import com.evralix.config.GduConfig;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.cloudmedia.DroneMultimediaLandActivity;
import com.evralix.pro2.R;
import com.evralix.util.SPUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.util.ArrayList;
import java.util.List;

public class LandMediaFragmentDownloadHelper  {
    private Context context;
    private List<DownloadRequest> downrequestLists;
    private ArrayList<MultiMediaItemBean> downList;
    private MultiMediaItemBean bean;
    private DownloadListener downloadListener;
    /**
     * count is both the id passed to the queue and one past the index of the last queued request.
     * For example, after two calls count is 2 and request index 1 was queued. setCount resets it.
     */
    public  int count;
    // 存储路径
    private String sdPath;
    //下载类型
    private int type = 0;//1为图片，否则为视频

    public LandMediaFragmentDownloadHelper(Context context){
        this.context = context;
    }

    /**
     * Replaces downrequestLists so requests from an earlier batch are not reused; count is not
     * reset here.
     */
    public void setParameValus(ArrayList<MultiMediaItemBean> downList, DownloadListener downloadListener, String sdPath, int type){
        this.downList = downList;
        this.downloadListener = downloadListener;
        this.sdPath = sdPath;
        this.type = type;
        downrequestLists = new ArrayList<>();
        bean = new MultiMediaItemBean();
    }

    /**
     * 下载的dialog界面显示.
     *
     * @param isSelect 是否选择了可下载文件.
     */
    public void initDialogShow(final boolean isSelect) {

        GeneralDialog gDialog = new GeneralDialog(
                context, R.style.NormalDialog) {

            public void positiveOnClick() {
                // The static isDowning flag on the activity blocks a second batch while it is set.
                // Nothing in this class clears it.
                if (isSelect&&!DroneMultimediaLandActivity.isDowning){
                DroneMultimediaLandActivity.isDowning = true;
                for (MultiMediaItemBean bean : downList) {
                    DownloadRequest downloadRequest = NoHttp.createDownloadRequest(bean.path, sdPath, bean.name, true, true);
                    downrequestLists.add(downloadRequest);
                }
                startDownLoad();
                // The isVideo preference becomes false when sdPath ends with the image folder name
                // and true otherwise. The negative button also writes false.
                if (sdPath.endsWith(GduConfig.ImageFileName)){
                    SPUtils.put(context, "isVideo", false);
                }else {
                    SPUtils.put(context, "isVideo", true);
                }
                }
            }

            @Override
            public void negativeOnClick() {
                SPUtils.put(context, "isVideo", false);
            }

        };
        gDialog.setOnlycontent();
        if (isSelect) {
            // type 1 selects the picture wording and any other value the video wording. The
            // formatted count is downList.size().
            gDialog.setContentText(context.getString(type == 1 ?R.string.DownPicDialogContent:R.string.DownVideoDialogContent, downList.size()));
        } else {
            gDialog.setContentText(context.getString(type == 1 ?R.string.PleaseSelectPicture:R.string.PleaseSelectVideo));
        }
        gDialog.show();


    }
    /**
     * 显示单按钮的提示Dialog
     */
    public void initOnlyButton() {

        GeneralDialog gDialog = new GeneralDialog(
                context, R.style.NormalDialog) {
            public void positiveOnClick() {
            }

            @Override
            public void negativeOnClick() {

            }

        };
        gDialog.setOnlyButton();
        gDialog.setTitleText(context.getResources().getString(R.string.WarmPrompt));
        gDialog.setContentText(context.getResources().getString(R.string.Label_Cloud_Media_download_dialog));
        gDialog.show();
    }
    //执行队列
    public void startDownLoad() {
        // count is advanced before indexing, so the first call queues index 0 with id 1.
        count++;
        DownloadQueue downloadQueue = GduApplication.getSingleApp().downloadQueue;
        downloadQueue.add(count, downrequestLists.get(count - 1), downloadListener);
    }
    public void setCount(int count){
        this.count = count;
    }
}
