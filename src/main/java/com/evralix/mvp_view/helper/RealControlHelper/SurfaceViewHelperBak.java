/*
 * Older preview path that shows the RTP video stream on a GLSurfaceView using RtpVideoDecode,
 * which also acts as the GL renderer. The constructor sets up the surface, starts RTP reception
 * and builds the decoder. beginPreview asks the camera to stream and, on success, fetches the
 * SPS/PPS from the camera and hands them to the decoder once. Surface callbacks toggle the
 * decoder's surface state, and destruction of the surface asks the camera to pause.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;
import com.pridefen.sdk.media.RtpVideoDecode;

/**
 * Plays the RTP stream through a GLSurfaceView with the pridefen decoder; SPS/PPS arrive from
 * getSpsPPS, not from an index table.
 */
public class SurfaceViewHelperBak implements SurfaceHolder.Callback{
    public static final int BEGINPREVIEW = 401;
    public static final int STOPPREVIEW = 402;
    private SurfaceHolder holder;
    private byte openPreView;
    private boolean hadGetSps = false;
    private RtpVideoDecode rtpVideoDecode;
    private boolean decodeHadInit;
    private Handler handler;
    public GLSurfaceView glSurfaceView;
    public SurfaceViewHelperBak(GLSurfaceView glSurfaceView, Handler handler) {
        this.handler = handler;

        this.glSurfaceView = glSurfaceView;
        // EGL version 2, top z-order, media-overlay mode and a translucent pixel format are set
        // before the renderer is attached in initPlayerSurface.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setZOrderOnTop(true);
        glSurfaceView.setZOrderMediaOverlay(true);
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);//translucent半透明 transparent透明
        glSurfaceView.getHolder().addCallback(this);

        // The receive result is posted as text with what=99 so the UI can report it.
        int result = RtpVideoDecode.startRtpRecv();
        handler.obtainMessage(99, "端口占用:"+result).sendToTarget();
        RonLog.LogE("SurfaceViewHelper:"+result);
        init();
    }


    private void initPlayerSurface() {
        //Create the renderer

        rtpVideoDecode = new RtpVideoDecode(glSurfaceView);
        glSurfaceView.setEGLContextClientVersion(2);
        // The GL renderer comes from the decoder, and RENDERMODE_WHEN_DIRTY draws only when a
        // redraw is requested rather than continuously.
        glSurfaceView.setRenderer(rtpVideoDecode.getGlRenderer());
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);//translucent半透明 transparent透明
        glSurfaceView.getHolder().addCallback(this);
    }

    public void init() {
        RonLog.LogE("ron", "init");
        initPlayerSurface();
    }


    /**
     * 启动视频流
     */
    public void beginPreview() {
        RonLog.LogE("开启视频流");
        // openPreView is 1 while the start request is outstanding and is reset to 0 in the
        // callback whatever the result.
        openPreView=1;

        GduApplication.getSingleApp().gduCommunication.beginOrPausePreCamera(false, new SocketCallBack() {
            @Override
            public void callBack(byte returnState, GduFrame data) {
                RonLog.LogE("开始视频流"+returnState);
                if(returnState ==0){
                    // SPS/PPS are fetched only after the camera accepts the start request with
                    // returnState 0.
                    getPPsOrSSp();
                }

                openPreView=0;
            }
        });



    }

    public void getPPsOrSSp() {
        RonLog.LogE("开始获取PPs和SSP");
        GduApplication.getSingleApp().gduCommunication.getSpsPPS(new SocketCallBack() {
            @Override
            public void callBack(byte returnState, GduFrame data) {
                if (returnState == 0) {
                    if(data.frame_content!=null&&data.frame_content.length>4){
                        rtpVideoDecode.setSurfaceState(true, null);

                        // Reply layout: an SPS length byte at index 1, the SPS bytes, a PPS length
                        // byte, then the PPS bytes. For example, content of length 8 with 3 at
                        // index 1 and 2 at index 5 gives SPS from indices 2-4 and PPS from indices
                        // 6-7.
                        int incr = 1;
                        byte _spsLen = data.frame_content[incr++];
                        // A negative length, meaning a byte value above 127, is rejected. The >=
                        // test also keeps room for the PPS length byte after the SPS.
                        if (_spsLen < 0 || incr + _spsLen >= data.frame_content.length) {
                            return;
                        }
                        byte[] sps = new byte[_spsLen];
                        System.arraycopy(data.frame_content, incr, sps, 0, _spsLen);
                        incr += _spsLen;
                        byte _pspLen = data.frame_content[incr++];
                        if (_pspLen < 0 || incr + _pspLen > data.frame_content.length) {
                            return;
                        }
                        byte[] psp = new byte[_pspLen];
                        System.arraycopy(data.frame_content, incr, psp, 0, _pspLen);

                        // Only the first parsed pair reaches the decoder, and decodeHadInit is
                        // never cleared afterwards. The pair is passed PPS first, then SPS.
                        if (!decodeHadInit) {
                            decodeHadInit = true;
                            //客户端设置解码器参数
                            RonLog.LogE("设置Sps和PPS");
                            rtpVideoDecode.setPppsAndSps(psp, sps);
                        }
                    }
                }
            }
        });
    }

    /**
     * 关闭视频流
     */
    public void stopPreview(){
        rtpVideoDecode.setSurfaceState(false,  null);
        RonLog.LogE("停止视频流");
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        RonLog.LogE("SurfaceViewHelper","surfaceCreated");
        rtpVideoDecode.setSurfaceState(true, null);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        RonLog.LogE("SurfaceViewHelper","surfaceChanged");
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        RonLog.LogE("SurfaceViewHelper","surfaceDestroyed");
        hadGetSps=false;
        // When the surface goes away, the camera is asked to pause streaming, and the outcome is
        // only logged.
        GduApplication.getSingleApp().gduCommunication.beginOrPausePreCamera(true, new SocketCallBack() {
            @Override
            public void callBack(byte returnState, GduFrame data) {
                RonLog.LogE("关闭成功");
            }
        });
    }


    public void onDestroy() {
        if(rtpVideoDecode!=null){
            // RTP reception is stopped only when a decoder was built.
            RtpVideoDecode.stopRtpRecv();
        }

    }
}
