/*
 * Android service that downloads selected media items from the drone to local folders through a
 * NoHttp download queue. It listens on EventBus for batch or single download requests, then skips
 * any item whose URL is already pending. Each new item gets an increasing numeric id and is
 * tracked as a MyDownloadTask in the shared static tasks list. NoHttp callbacks find tasks by that
 * id, drop finished ones, delete cached copies of the file and post DownloadListenerEvent codes.
 * When the list empties, the collected items are posted as one DownloadListEvent and both lists
 * are cleared.
 */
package com.evralix.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.event.DownloadListEvent;
import com.evralix.event.DownloadListenerEvent;
import com.evralix.event.DronDownloadEvent;
import com.evralix.event.DronDownloadSingleEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.cloudmedia.LandMediaFragment;
import com.evralix.mvp_view.cloudmedia.MyDownloadTask;
import com.evralix.util.logs.YhLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.download.RestDownloadRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DroneDownlaodService extends Service {
    private ArrayList<MultiMediaItemBean> downList;
    private DownloadRequest downloadRequest;
    private DownloadQueue downloadQueue;
    private int allProgress;
    // 历史记录，下载完成后放入
    private ArrayList<MultiMediaItemBean> hasDownList = new ArrayList<>();
    // 下载任务
    static final List<BaseDownloadTask> tasks = new CopyOnWriteArrayList<>();
    FileDownloadQueueSet queueSet;

    /**
     * Incremented before each new request, so the first download gets id 1; never reset while this
     * instance lives, so ids stay distinct across batches.
     */
    private int what; // Used when NoHttp downloading files
    int downloadCount = 0;

    /**
     * FileDownloader listener, posts the download states as events
     */
    private FileDownloadLargeFileListener fileDownloadLargeFileListener = new FileDownloadLargeFileListener() {
        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            EventBus.getDefault().post(new DownloadListenerEvent(2, -1, task.getId(), null, -1));

        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            EventBus.getDefault().post(new DownloadListenerEvent(3, what, 0, "", 0));
            YhLog.LogE("soFarBytes=" + soFarBytes);
        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            EventBus.getDefault().post(new DownloadListenerEvent(6, 0, 0, "", 0));
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            hasDownList.add((MultiMediaItemBean) task.getTag()); // Record the downloaded item
            tasks.remove(task); // Download complete, remove this task
            String remove = task.getFilename();
            EventBus.getDefault().post(new DownloadListenerEvent(6, 0, 0, remove, 0));
            File file = new File(GduConfig.BaseDirectory + File.separator + GduConfig.ImageTempFileName + "/" + remove);
            if (file.exists()) {
                file.delete();
            }

            File file1 = new File(GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache + "/" + remove);
            if (file1.exists()) {
                file1.delete();
            }
            // All tasks finished: post the list of downloaded items
            if (tasks.size() == 0) {
                EventBus.getDefault().post(new DownloadListEvent(hasDownList));
                EventBus.getDefault().post(new DownloadListenerEvent(4, -1, 0, remove, -1));
                hasDownList.clear();
                downList.clear();


            }

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            YhLog.LogE("download error :" + e.getMessage());
            task.pause(); // Pause the failed task
            tasks.remove(task); // Download error, remove this task

            EventBus.getDefault().post(new DownloadListEvent(hasDownList));
            EventBus.getDefault().post(new DownloadListenerEvent(1, -1, -1, null, -1));

        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    long mPreviousTime = 0;

    /**
     * NoHttp download callback
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception e) {
            // Drop the failed task so its URL can be queued again and batch tracking stays accurate
            for (BaseDownloadTask candidate : tasks) {
                if (((MyDownloadTask) candidate).getDownloadID() == what) {
                    tasks.remove(candidate);
                    break;
                }
            }
            // One failure cancels everything waiting in the application-wide queue, not just the
            // failed request.
            GduApplication.getSingleApp().downloadQueue.cancelAll();
            EventBus.getDefault().post(new DownloadListenerEvent(1, -1, -1, null, -1));
            YhLog.LogE("exception=" + e.getLocalizedMessage());
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
            mPreviousTime = System.currentTimeMillis();
            // The start event carries the download id so listeners can tell which file began.
            EventBus.getDefault().post(new DownloadListenerEvent(2, -1, what, null, -1));
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            MyDownloadTask myDownloadTask = null;

            // Find the task with this download id and update its progress
            Iterator<BaseDownloadTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                MyDownloadTask candidate = (MyDownloadTask) iterator.next();
                if (candidate.getDownloadID() == what) {
                    myDownloadTask = candidate;
                    break;
                }
            }
            if (myDownloadTask != null)
                myDownloadTask.updateProgress(progress, fileCount);

            // Posted on every progress tick, whether or not a matching task was found.
            EventBus.getDefault().post(new DownloadListenerEvent(3, what, 0, "", 0));
        }

        @Override
        public void onFinish(int what, String filePath) {
            MyDownloadTask myDownloadTask = null;

            // Find the task with this download id
            Iterator<BaseDownloadTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                MyDownloadTask candidate = (MyDownloadTask) iterator.next();
                if (candidate.getDownloadID() == what) {
                    myDownloadTask = candidate;
                    break;
                }
            }
            YhLog.LogE("下载完成");
            // myDownloadTask stays null if no task carries that id, and getTag() then throws.
            hasDownList.add((MultiMediaItemBean) myDownloadTask.getTag()); // Record the downloaded item
            // Removing the finished task is what lets tasks reach size zero and trigger the
            // batch-complete branch below.
            tasks.remove(myDownloadTask); // Download complete, remove this task
            String filename = new File(filePath).getName();
            EventBus.getDefault().post(new DownloadListenerEvent(6, 0, 0, filename, 0));
            // Delete temporary files
            File fileImage = new File(GduConfig.BaseDirectory + File.separator + GduConfig.ImageTempFileName + "/" + filename);
            if (fileImage.exists()) {
                fileImage.delete();
            }

            File fileVideo = new File(GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache + "/" + filename);
            if (fileVideo.exists()) {
                fileVideo.delete();
            }
            // All tasks finished: post the list of downloaded items
            if (tasks.size() == 0) {
                EventBus.getDefault().post(new DownloadListEvent(hasDownList));
                EventBus.getDefault().post(new DownloadListenerEvent(4, -1, 0, filename, -1));
                //多个文件监听完成
                hasDownList.clear();
                downList.clear();
            }
        }

        @Override
        public void onCancel(int what) {

            // Cancellation reuses code 6 with an empty file name, as no file was produced.
            EventBus.getDefault().post(new DownloadListenerEvent(6, 0, 0, "", 0));
        }

    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created once and reused on later start commands; a limit of 1 makes downloads run one at
        // a time.
        if (downloadQueue == null) {
            if (GlobalVariable.planType == PlanType.O2Plan_Gek) {
                downloadQueue = NoHttp.newDownloadQueue(1); // Set the maximum number of simultaneous downloads
            } else {
                downloadQueue = NoHttp.newDownloadQueue(1); // Set the maximum number of simultaneous downloads
            }
        }
        // EventBus throws if the same subscriber registers twice, and onStartCommand may run many
        // times.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding is not supported.
        return null;
    }

    /**
     * Downloads the selected items of the fragment
     *
     * @param downloadEvent carries the fragment whose selected items are downloaded
     */
    @Subscribe
    public void onEventMainThread(DronDownloadEvent downloadEvent) {
        // Collects only items that are selected and have a non-empty path.
        if (downloadEvent.getCurrentFrag() != null) {
            LandMediaFragment landMediaFragment = downloadEvent.getCurrentFrag();
            downList = new ArrayList<>();
            for (int i = 0; i < landMediaFragment.adapterMultiMediaRecycler.data.size(); i++) {
                MultiMediaItemBean data = landMediaFragment.adapterMultiMediaRecycler.data.get(i);
                if (data.isSelect && !TextUtils.isEmpty(data.path)) {
                    downList.add(data);
                }
            }
            // The first item's type picks one target folder for the whole batch: images go to
            // ImageFileName, everything else to MediaFileName.
            if (downList.get(0).type == MultiMediaItemBean.IMAGE) {
                downLoadLargeFile(downList, GduConfig.BaseDirectory + "/" + GduConfig.ImageFileName);
            } else
                downLoadLargeFile(downList, GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName);

            // Leaves selection mode once the downloads are queued.
            downloadEvent.getCurrentFrag().changeSelectType(false);
        }

    }

    @Subscribe
    public void onEventMainThread(DronDownloadSingleEvent downloadEvent) {
        // Same flow as the batch handler, for a single item with no fragment involved.
        MultiMediaItemBean itemBean = downloadEvent.getItemBean();
        if (itemBean != null) {
            downList = new ArrayList<>();
            downList.add(itemBean);
            if (downList.get(0).type == MultiMediaItemBean.IMAGE) {
                downLoadLargeFile(downList, GduConfig.BaseDirectory + "/" + GduConfig.ImageFileName);
            } else
                downLoadLargeFile(downList, GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName);
        }

    }

    /**
     * Use NoHttp to batch download files
     *
     * @param downList    List of files to be downloaded
     * @param dirFilePath Download path
     */
    private void downLoadLargeFile(List<MultiMediaItemBean> downList, String dirFilePath) {
        // mkdirs creates any missing parent folders as well.
        File dirFile = new File(dirFilePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        for (int i = 0; i < downList.size(); i++) {
            boolean isHasDealed = false;
            // Example: with A and B pending, a request for B and C queues only C, under the next
            // id.
            Iterator<BaseDownloadTask> iterator = tasks.iterator(); // Iterator loops to see if the to-be-downloaded content already exists in the list of ongoing tasks
            while (iterator.hasNext()) {
                BaseDownloadTask baseDownloadTask = iterator.next();
                if (baseDownloadTask.getUrl().equals(downList.get(i).path)) {
                    isHasDealed = true;
                    break;
                }
            }
            // The file already exists in the ongoing task
            if (isHasDealed) {
                continue;
            }
            what++;
            // The item is attached as the request's tag so the finish callback can record it.
            DownloadRequest downloadRequest = new RestDownloadRequest(downList.get(i).path, RequestMethod.GET, dirFilePath, downList.get(i).name, true, false);
            downloadRequest.setTag(downList.get(i));
            MyDownloadTask novMyDownloadTask = new MyDownloadTask(downloadRequest, what);
            // Added to tasks before the queue starts it, so the callbacks can already find it by
            // id.
            tasks.add(novMyDownloadTask);

            downloadQueue.add(what, downloadRequest, downloadListener);
        }

    }

    /**
     * Returns the live shared list itself; callers see and change the same list the service uses.
     */
    public static List<BaseDownloadTask> getTasks() {
        return tasks;
    }

    // Removal from the outer class needs to execute this method, then clear
    public static void removeAllTask() {
        if (tasks != null && tasks.size() > 0) {
            Iterator<BaseDownloadTask> iterator = tasks.iterator();
            BaseDownloadTask task;
            while (iterator.hasNext()) {
                task = iterator.next();
                // Each task is cancelled, then removed; the copy-on-write snapshot keeps the loop
                // stable while removing.
                task.cancel();
                removeTask(task);
            }
        }
    }

    //从外部类删除，需执行该方法
    public static void removeTask(BaseDownloadTask iTask) {
        // Removes by object identity or equals; an unknown task leaves the list unchanged.
        tasks.remove(iTask);
    }

    @Override
    public void onDestroy() {
        // Unregisters so the stopped service no longer receives download events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
