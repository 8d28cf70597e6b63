/*
 * Drives live H.264 preview onto a TextureView. It owns one RonDecoder, starts and pauses the
 * camera stream through gduCommunication, and configures the decoder with the SPS/PPS pair and
 * frame size that SpsPpsUtils returns for a byte index. The index travels from beginPreview to
 * getPPsOrSSp, which posts it as arg1 of a GETPPSSSPINDEX message on the supplied Handler, and
 * init(index) applies such an index to the decoder. init needs the TextureView's SurfaceTexture,
 * and decoderHadInit with lastIndex stop it from rebuilding for an unchanged index. It also saves
 * a frame grab as JPEG with an optional coordinate caption.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;

import com.evralix.GlobalVariableTest;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.flightrecord.utils.GPSTranslateGuide;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.mvp_view.reader.MyRender;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.BitmapUtil;
import com.evralix.util.CountryUtils;
import com.evralix.util.SpsPpsUtils;
import com.evralix.util.logs.RonLog;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileOutputStream;
import java.util.List;

public class SurfaceViewHelper implements TextureView.SurfaceTextureListener {
    public static final int BEGINPREVIEW = 401;
    public static final int STOPPREVIEW = 402;
    /**
     * What value the Handler receives as arg1 of this message, either an index already held in
     * GlobalVariable or one read from the camera.
     */
    public static final int GETPPSSSPINDEX = 403;
    private MyRender myRender;
    private RonDecoder ronDecoder;
    private byte openPreView;
    private Handler handler;
    /**
     * Directory prefix for saved snapshots, fixed when the helper is constructed; the file name is
     * appended per save.
     */
    private final String OUTPATH = GduConfig.BaseDirectory + "/" + GduConfig.ImageTempFileName + "/";
    public TextureView glSurfaceView;
    private Context mContext;
    private OnSurfaceViewListener mOnSurfaceViewListener;
    /**
     * Set once init has configured the decoder for lastIndex, and cleared by surface destruction,
     * stopDecoder and an index change, so the next init rebuilds the decoder.
     */
    private boolean decoderHadInit = false;
    /**
     * Starts at -1, so the first init with any real index counts as an index change.
     */
    private byte lastIndex = -1;
    public SurfaceViewHelper(TextureView glSurfaceView, Handler handler) {
        this.handler = handler;
        this.glSurfaceView = glSurfaceView;
        ronDecoder = new RonDecoder();
        // The decoder is created and started here, but it gets no output Surface until init runs
        // after the SurfaceTexture exists.
        ronDecoder.begin();
        glSurfaceView.setSurfaceTextureListener(this);
    }

    /**
     * Decoder output is forwarded only after this call, because the decoder listener is installed
     * here.
     */
    public void setContext(Context context) {
        mContext = context;
        initDecoder();
    }
    public boolean isDecoderHadInit(){
        // Reports the decoder's own state, not the decoderHadInit field of this helper.
        return ronDecoder.isDecoderHadInit();
    }



    public void setOnSurfaceViewListener(OnSurfaceViewListener onSurfaceViewListener) {
        this.mOnSurfaceViewListener = onSurfaceViewListener;
    }



    private void initDecoder() {
        ronDecoder.setOnDecoderListener(new RonDecoder.OnDecoderListener() {
            @Override
            public void OnYUVGot(byte[] data, int length) {

                // The listener is read at callback time, so setOnSurfaceViewListener may be called
                // before or after setContext.
                if (mOnSurfaceViewListener != null) {
                    mOnSurfaceViewListener.onYUVDataGot(data, length);
                }
            }

            @Override
            public void onH264Got(byte[] data, int length) {
                if (mOnSurfaceViewListener != null) {
                    mOnSurfaceViewListener.onH264DataGot(data, length);
                }
            }
        });

    }

    public void pauseDecode(boolean pauseDecode) {
        ronDecoder.isPauseDecoder = pauseDecode;
    }

    public void startVideo(String path) {
        // Recording to a local file happens only while GlobalVariableTest.isOpenLocalCacheMedia is
        // set; otherwise the call does nothing.
        if (GlobalVariableTest.isOpenLocalCacheMedia) ronDecoder.startVideo(path);
    }

    public void stopVideo(Handler handlerRecord){
        if (GlobalVariableTest.isOpenLocalCacheMedia) ronDecoder.stopVideo(handlerRecord);
    }

    public void savePicTranscript(String fileNamePic) {
        // The frame is grabbed on the calling thread, and compression and file writing happen on
        // SavePicThread.
        Bitmap bitmap = glSurfaceView.getBitmap(1208, 720);
        new SavePicThread(bitmap, fileNamePic).start();

    }

    private class SavePicThread extends Thread {
        private Bitmap mBitmap;
        private String fileNamePic;

        public SavePicThread(Bitmap bitmap, String fileNamePic) {
            mBitmap = bitmap;
            this.fileNamePic = fileNamePic;
        }

        @Override
        public void run() {
            // A null grab, for example when the view has no frame to give, skips the save and
            // posts no message.
            if (mBitmap != null) {
                try {
                    FileOutputStream out = new FileOutputStream(OUTPATH + fileNamePic);
                    // A caption is drawn only when the option is on, the link is connected, and
                    // both coordinates are below their bounds and not the -1 value.
                    if (GlobalVariable.addLATLON2Pic && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess &&
                            GlobalVariable.GPS_Lat < 90 && GlobalVariable.GPS_Lat != -1 && GlobalVariable.GPS_Lon < 180 &&
                            GlobalVariable.GPS_Lon != -1) {

                        // With services available and a non-Chinese locale, the raw GPS values are
                        // shown. Otherwise they go through transform2Mars, which yields an AMap
                        // LatLng.
                        if (PictureProcessHelper.servicesOk(mContext) && !CountryUtils.isZh()) {
                            LatLng latLng = new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
                            mBitmap = BitmapUtil.drawTextToLeftBottom(mContext, mBitmap,
                                    mContext.getResources().getString(R.string.Label_longitude) + "：" + latLng.longitude + "\r\n" +
                                            mContext.getResources().getString(R.string.Label_latitude) + "：" + latLng.latitude);
                        } else {
                            com.amap.api.maps.model.LatLng latLng = GPSTranslateGuide.transform2Mars(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
                            mBitmap = BitmapUtil.drawTextToLeftBottom(mContext, mBitmap,
                                    mContext.getResources().getString(R.string.Label_longitude) + "：" + latLng.longitude + "\r\n" +
                                            mContext.getResources().getString(R.string.Label_latitude) + "：" + latLng.latitude);
                        }
                    }
                    // Encoded as JPEG at quality 99 into OUTPATH plus the file name.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
                    out.flush();
                    out.close();
                    // The full saved path goes to the Handler as obj with what=33, and only after
                    // the stream is flushed and closed.
                    handler.obtainMessage(33, OUTPATH + fileNamePic).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * Applies an SPS/PPS index to the decoder, binding it to a new Surface over the current
     * SurfaceTexture. It returns early when the texture does not exist yet, so callers must call
     * again after the surface becomes available.
     */
    public void init(byte ppsspsIndex) {
        RonLog.LogE("Index:" + ppsspsIndex + " " + (ronDecoder == null));
        if (glSurfaceView.getSurfaceTexture() == null) return;
        // A new index forces reconfiguration. For example, lastIndex 2 and an argument of 101
        // clear decoderHadInit, and the block below rebuilds with the index-101 parameters.
        if (lastIndex != ppsspsIndex) {
            decoderHadInit = false;
            lastIndex = ppsspsIndex;
        }
        if (ronDecoder != null && !decoderHadInit) {
            SpsPpsUtils spsPpsUtils = new SpsPpsUtils();
            List<byte[]> bytes = spsPpsUtils.getSpsAndPPS(ppsspsIndex);
            int videoW = spsPpsUtils.getVideoW(ppsspsIndex);
            int videoH = spsPpsUtils.getVideoH(ppsspsIndex);


            Surface surface = new Surface(glSurfaceView.getSurfaceTexture());
            // The first and second entries from getSpsAndPPS go to the decoder in that order, with
            // the width and height looked up for the same index.
            ronDecoder.init(videoW, videoH, bytes.get(0), bytes.get(1), surface);
            decoderHadInit = true;
        }

    }

    /**
     * pps 和 sps 的索引改变时候用的函数
     */
    public void reSetDecoderConfig(byte ppsspsIndex) {
        // Index 1 becomes 101 when protocalVersion is above 0, the same mapping getPPsOrSSp
        // applies to a camera reply. The result is stored globally before reconfiguring.
        if (ppsspsIndex == 1 && GlobalVariable.protocalVersion > 0) ppsspsIndex = 101;
        GlobalVariable.ppsspsIndex = ppsspsIndex;
        RonLog.LogE("重新配置解码器:" + ppsspsIndex);

        SpsPpsUtils spsPpsUtils = new SpsPpsUtils();
        List<byte[]> bytes = spsPpsUtils.getSpsAndPPS(ppsspsIndex);
        int videoW = spsPpsUtils.getVideoW(ppsspsIndex);
        int videoH = spsPpsUtils.getVideoH(ppsspsIndex);
        // Unlike init, this changes the running decoder's parameters without a new Surface, and it
        // leaves decoderHadInit and lastIndex untouched.
        ronDecoder.changeDecoderConfig(videoW, videoH, bytes.get(0), bytes.get(1));
    }

    public int getLostPacent() {
        if (ronDecoder != null) {
            return ronDecoder.getLostPacent();
        } else {
            RonLog.LogE("lostPacent === null");
            // -2 is returned in place of a loss value when the decoder is gone, for example after
            // onDestroy.
            return -2;
        }

    }



    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        RonLog.LogE("SurfaceViewHelper", "surfaceDestroyed");
        // Clearing the flag makes a later init rebuild the decoder on the next SurfaceTexture.
        decoderHadInit = false;
        if (ronDecoder != null)
            ronDecoder.stopDecoder();
        // Returning true lets the framework release the SurfaceTexture once the decoder has
        // stopped.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 启动视频流
     */
    public void beginPreview() {
        RonLog.LogE("开启视频流");

        if (ronDecoder != null) {
            // The decoder resumes even when the link is down, but the camera start request and the
            // index lookup are sent only while connected.
            ronDecoder.onResume();
        }
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            GduApplication.getSingleApp().gduCommunication.beginOrPausePreCamera(false, new SocketCallBack() {
                @Override
                public void callBack(byte returnState, GduFrame gduFrame) {
                    RonLog.LogE("开始视频流" + returnState);
                    if (returnState != 0) {
                        RonLog.LogE("开始视频流---失败");
                    }
                }
            });

            // Called right after the start request is sent, without waiting for its callback.
            getPPsOrSSp();

        }
    }

    public void getPPsOrSSp() {
        RonLog.LogE("获取到SPS_PPS的索引号:" + GlobalVariable.ppsspsIndex);
        // This gimbal type always uses index 2, overriding any stored or queried value.
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) {
            GlobalVariable.ppsspsIndex = 2;
        }
        if (GlobalVariable.ppsspsIndex != -1) {
            Message message = handler.obtainMessage(GETPPSSSPINDEX, GlobalVariable.ppsspsIndex, 0);
            // With a known index, the message is delayed 2000 ms before the Handler sees it.
            handler.sendMessageDelayed(message,2*1000);
            RonLog.LogE("直接拿到现在的pps sps的索引号");
        } else {
            GduApplication.getSingleApp().gduCommunication.getCameraArgs(new SocketCallBack() {
                @Override
                public void callBack(byte returnState, GduFrame gduFrame) {
                    if (returnState == 0) {
                        // Byte 5 of the camera-argument reply holds the index, and a reply of 1
                        // becomes 101 under protocalVersion above 0.
                        byte gpatIndex = gduFrame.frame_content[5];
                        if (gpatIndex == 1 && GlobalVariable.protocalVersion > 0) gpatIndex = 101;

                        GlobalVariable.ppsspsIndex = gpatIndex;

                        RonLog.LogE("获取到SPS_PPS的索引号:" + gpatIndex);
                        handler.obtainMessage(GETPPSSSPINDEX, gpatIndex, 0).sendToTarget();

                    } else {
                        RonLog.LogE("开始视频流---获取PPS失败");
                        // On failure, BEGINPREVIEW is posted with obj false after 200 ms, and the
                        // index stays -1.
                        Message message = handler.obtainMessage(BEGINPREVIEW, false);
                        handler.sendMessageDelayed(message, 200);
                    }
                }
            });
        }
    }

    /**
     * 关闭视频流
     */
    public void stopPreview() {
        if (ronDecoder != null) {
            // The decoder is paused locally before the camera is asked to pause, and the request
            // outcome is only logged.
            ronDecoder.onPause();
        }
        GduApplication.getSingleApp().gduCommunication.beginOrPausePreCamera(true, new SocketCallBack() {
            @Override
            public void callBack(byte returnState, GduFrame gduFrame) {
                RonLog.LogE("关闭成功");
            }
        });
        RonLog.LogE("暂停视频流");
    }



    public void stopDecoder() {
        decoderHadInit = false;
        if (ronDecoder != null) ronDecoder.stopDecoder();
    }

    public void onDestroy() {
        GduApplication.getSingleApp().gduCommunication.beginOrPausePreCamera(true, new SocketCallBack() {
            @Override
            public void callBack(byte returnState, GduFrame gduFrame) {
                RonLog.LogE("关闭成功");
            }
        });


        if (ronDecoder != null) {

            ronDecoder.stop();
            // After this the decoder is null, and the methods that null-check it become no-ops.
            ronDecoder = null;
        }
    }

    public void onResume() {
        if (ronDecoder != null) {
            ronDecoder.onResume();
        }
    }

    public void onPause() {
        RonLog.LogE("SurfaceOnPause");
        if (ronDecoder != null) {
            ronDecoder.onPause();
        }
    }

    public interface OnSurfaceViewListener {
        void onH264DataGot(byte[] data, int length);

        void onYUVDataGot(byte[] data, int length);
    }
}
