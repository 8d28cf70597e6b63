/*
 * Loads image and video lists from local storage or the drone on worker threads and hands them to
 * the view through a Handler. Most requests set the shared type field and start a shared Runnable,
 * which stores its list in the shared data field and sends message 1. The handler then passes data
 * and type to hadGetImageList. Drone queries advance a separate page counter for images and for
 * videos.
 */
package com.evralix.mvp_presenter.mainActivity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_biz.mainActivity.MultiMediaBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.mainActivity.MediaPictureView;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import java.util.List;

public class MediaPicturePresenter {
    private MultiMediaBiz multiMediaBiz;
    private List<MultiMediaItemBean> data;
    private MediaPictureView iMultiMediaView;
    private int type;
    private int imgPage;
    private int videoPage;

    /**
     * The next drone image query increments before use, so passing 0 here makes that request ask
     * for page 1.
     */
    public void setImgPage(int rxPage) {
        imgPage = rxPage;
    }

    public void setVideopage(int videoPage) {
        this.videoPage = videoPage;
    }

    public MediaPicturePresenter(MediaPictureView iMultiMediaView) {
        this.iMultiMediaView = iMultiMediaView;
        multiMediaBiz = new MultiMediaBiz();
    }

    public void getSDImageList() {
        type = 1;
        new Thread(runnable).start();
    }

    /**
     * Unlike the other loaders, this one bypasses type and data and posts its result straight to
     * the view with type 2.
     */
    public void getSDMP4List(boolean mp4) {
        final boolean withFlag = mp4;
        // The flag and the result are kept local to this request, so a later call does not
        // change what this one loads or reports.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MultiMediaItemBean> list = multiMediaBiz.getVideoListAndSort(withFlag);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iMultiMediaView.hadGetImageList(list, 2);
                    }
                });
            }
        }).start();
    }

    public void getImgFromDrone() {
        type = 1;
        new Thread(droneRunnable).start();
    }

    public void getVideoFromDrone() {
        type = 2;
        new Thread(droneRunnable).start();
    }

    /**
     * Created without a Looper, so it is bound to the thread that constructs the presenter, and
     * handleMessage runs there. Message 0 is ignored, and any other what delivers data, with type
     * 3 reported as 2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
            } else {
                RonLog.LogE("已经获取到了数据，传给U层展示");
                if (type == 3)
                    iMultiMediaView.hadGetImageList(data, 2);
                else
                    iMultiMediaView.hadGetImageList(data, type);
            }
        }
    };
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d("test", "test MultiMediaItemBean runnable： " + type);
            // Type 1 loads the sorted image list; any other value loads videos, with true passed
            // only when type is 3.
            if (type == 1) {
                data = multiMediaBiz.getImageListAndSort();
            } else if (type == 3) {
                data = multiMediaBiz.getVideoListAndSort(true);
            } else {
                data = multiMediaBiz.getVideoListAndSort(false);
            }
            handler.sendEmptyMessage(1);
        }
    };
    private Runnable droneRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("test", "test MultiMediaItemBean droneRunnable: " + type);
            if (type == 1) {
                // The pre-increment means that with imgPage at 2 this queries page 3 and leaves
                // imgPage at 3, so repeated calls move forward one page each.
                data = multiMediaBiz.queryImg2Drone(GduApplication.getSingleApp(), ++imgPage);
            } else {
                YhLog.LogE("videoPage=" + videoPage);
                data = multiMediaBiz.queryVideo2Drone(GduApplication.getSingleApp(), ++videoPage);
            }
            handler.sendEmptyMessage(1);
        }
    };

    public void clearDroneMedia() {
        // The callback only logs the command id, and the view is never notified.
        GduApplication.getSingleApp().gduCommunication.clearMedia(new SocketCallBack() {
            @Override
            public void callBack(byte cmdId, GduFrame receiveFrame) {
                RonLog.LogE("一键清空数据库的:" + cmdId);
            }
        });
    }

}
