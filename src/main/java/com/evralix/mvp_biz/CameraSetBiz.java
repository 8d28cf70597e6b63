/*
 * Sends visible camera settings (preview size, record size, photo size, video compression and
 * media clearing) over the application singleton's gduCommunication link. Each reply is turned
 * into a message code on the link's callback thread and posted to a Handler. The Handler then
 * calls the ICameraSetBiz view on the thread that built this object. Two fields carry state from
 * the setter to its reply: the record size, so the callback can set GlobalVariable.is_4K_Video,
 * and the preview size, which is passed to the view on success.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Message;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.ICameraSetBiz;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

public class CameraSetBiz {

    private final int CLEAR_OK = 1;
    private final int CLEAR_FAILE = 2;
    private final int VIDEO_OK = 3;
    private final int VIDEO_FAILE = 4;
    private final int PREVIEW_OK = 5;
    private final int PREVIEW_FAILE = 6;
    private final int PHOTOSIZE_OK = 7;
    private final int PHOTOSIZE_FAILE = 8;
    private ICameraSetBiz iCameraSetBiz;
    private Handler handler;
    private final int VIDEO_COMPRESS_FORMAT_OK = 9;
    private final int VIDEO_COMPRESS_FORMAT_FAILE = 10;
    /**
     * Written by VideoSize before the command is sent and read by sRecordSizedCallback. A second
     * call before the reply arrives overwrites it.
     */
    byte recordVideoSize;
    /**
     * The last preview size sent. The handler reads it when PREVIEW_OK arrives, so the view gets
     * the value current at that moment.
     */
    byte bySize = 0;

    public CameraSetBiz(ICameraSetBiz iCameraSetBiz) {
        this.iCameraSetBiz = iCameraSetBiz;
        // The Handler uses the constructing thread's Looper, so this object must be built on a
        // thread that has one, or the constructor throws.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case CLEAR_OK:
                        //清除成功
                        iCameraSetBiz.clearSuccess();
                        break;
                    case CLEAR_FAILE:
                        //清除失败
                        iCameraSetBiz.clearFaile();
                        break;
                    case VIDEO_OK:
                        //设置视频大小成功
                        iCameraSetBiz.setVideoSizeSuccess();
                        break;
                    case VIDEO_FAILE:
                        //设置视频大小失败
                        iCameraSetBiz.setVideoSizeFaile();

                        break;
                    case PREVIEW_OK:
                        //设置预览模式成功
                        iCameraSetBiz.setPreViewVideoSuccess(bySize);
                        break;
                    case PREVIEW_FAILE:
                        //设置预览模式失败
                        iCameraSetBiz.setPreViewVideoFaile();
                        break;
                    case PHOTOSIZE_OK:
                        iCameraSetBiz.setPhotoSizeSuccess();
                        break;
                    case PHOTOSIZE_FAILE:
                        iCameraSetBiz.setPhotoSizeFaile();
                        break;
                    case VIDEO_COMPRESS_FORMAT_OK:
                        iCameraSetBiz.setVideoCompressFormatSuccess();
                        break;
                    case VIDEO_COMPRESS_FORMAT_FAILE:
                        iCameraSetBiz.setVideoCompressFormatFaile();
                        break;
                }
                return false;
            }
        });

    }


    private SocketCallBack sPreSizeCallback = new SocketCallBack() {
        @Override
        public void callBack(byte state, GduFrame rec_frame) {
            YhLog.LogE("preVideo=" + state);
            if (state == 0) {

                handler.sendEmptyMessage(PREVIEW_OK);
            } else {

                handler.sendEmptyMessage(PREVIEW_FAILE);
            }
        }
    };


    SocketCallBack sRecordSizedCallback = new SocketCallBack() {
        @Override
        public void callBack(byte state, GduFrame rec_frame) {
            if (state == 0) {
                // On success, GlobalVariable.is_4K_Video becomes true only for record sizes 6 or 7
                // and false for any other size. On failure the flag is left as it was.
                RonLog.LogE("录像分辨率是4K:"+recordVideoSize);
                 if(recordVideoSize == 6 || recordVideoSize == 7){
                     GlobalVariable.is_4K_Video = true;
                 }else{
                     GlobalVariable.is_4K_Video = false;
                 }

                handler.obtainMessage(VIDEO_OK).sendToTarget();
            } else {

                handler.obtainMessage(VIDEO_FAILE).sendToTarget();
            }
        }
    };

    //视频压缩格式
    SocketCallBack videoCompressFormatCallback = new SocketCallBack() {
        @Override
        public void callBack(byte state, GduFrame rec_frame) {
            if (state == 0) {
                handler.obtainMessage(VIDEO_COMPRESS_FORMAT_OK).sendToTarget();
            } else {
                handler.obtainMessage(VIDEO_COMPRESS_FORMAT_FAILE).sendToTarget();
            }
        }
    };

    SocketCallBack sPhotoSizeCallback = new SocketCallBack() {
        @Override
        public void callBack(byte state, GduFrame rec_frame) {

            if (state == 0) {
                handler.obtainMessage(PHOTOSIZE_OK).sendToTarget();
            } else {

                handler.obtainMessage(PHOTOSIZE_FAILE).sendToTarget();
            }
        }
    };


    /**
     * 一键清除的回调
     */
    private SocketCallBack onKeyDelete = new SocketCallBack() {
        @Override
        public void callBack(byte state, GduFrame rec_frame) {
            YhLog.LogE("clear=" + state);
        }
    };


    /**
     * 删除完成(SDK执行完成)回调
     */
    private SocketCallBack deleteAck = new SocketCallBack() {
        @Override
        public void callBack(byte state, GduFrame rec_frame) {
            // Success is posted 2000 ms late, while failure is posted at once. Unlike
            // ByrdIrCameraSetBiz, this class does not touch GlobalVariable.isFormating.
            if (state == 0) {
                handler.sendEmptyMessageDelayed(CLEAR_OK, 2000);
            } else {
                handler.sendEmptyMessage(CLEAR_FAILE);
            }
        }
    };

    /**
     * 清理多媒体数据
     */
    public void clearMediaData() {

        // The clear command's own reply is only logged by onKeyDelete. The view learns the result
        // when the periodic ack with code 46 reaches deleteAck.
        GduApplication.getSingleApp().gduCommunication.clearMedia(onKeyDelete);
        //删除完成的应答命令
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 46, deleteAck);
    }


    //视频压缩格式
    public void setVideoCompressFormat(int fmt){
        GduApplication.getSingleApp().gduCommunication.setVideoCompressFormat((byte) fmt,videoCompressFormatCallback);
    }

    public void VideoSize(int position) {
        // Stored before sending so the reply callback can decide the 4K flag from the size that
        // was requested.
        recordVideoSize = (byte) position;
        GduApplication.getSingleApp().gduCommunication.setRecordSize((byte) position, sRecordSizedCallback);

    }


    public void setPreVideo(int position) {


        // Positions 0 to 3 are sent as is. Position 11 sends 1 without waiting for a reply. Any
        // other position resends the last bySize.
        switch (position) {

            case 0:

                bySize = 0;
                break;

            case 1:

                bySize = 1;
                break;

            case 2:

                bySize = 2;
                break;

            case 3:

                bySize = 3;
                break;
            // Sends size 1 with a null callback and posts PREVIEW_OK right away, so the view is
            // told of success whether or not the device accepts it.
            case 11:
                bySize = 1;

                GduApplication.getSingleApp().gduCommunication.setPreVideoSize(bySize, null);
                handler.sendEmptyMessage(PREVIEW_OK);

                return ;

        }
        GduApplication.getSingleApp().gduCommunication.setPreVideoSize(bySize, sPreSizeCallback);
    }


    /**
     * The size is cast to a byte, so values above 127 wrap to negative numbers. For example, 200
     * becomes -56.
     */
    public void setPhotoSize(int photoSize) {
        GduApplication.getSingleApp().gduCommunication.setPhotoSize((byte) photoSize, sPhotoSizeCallback);

    }
}
