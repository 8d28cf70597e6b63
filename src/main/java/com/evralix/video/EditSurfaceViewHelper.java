/*
 * Sets up a GLSurfaceView to draw through a MyRender on a fixed 1280x720 surface, redrawing only
 * when asked, layered above the window with a translucent pixel format. The helper registers
 * itself for surface lifecycle callbacks, whose handlers do nothing.
 */
package com.evralix.video;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.evralix.mvp_view.reader.MyRender;

//网络视频 编辑航点使用的视图 GLSurfaceView 的帮助类
public class EditSurfaceViewHelper  implements SurfaceHolder.Callback{

    private boolean decoderHadInit = false;
    public GLSurfaceView glSurfaceView;
    public MyRender myRender;


    private  byte openPreView;
    private Handler handler = null;


    //网络流 操作类型
    public static final int BEGINPREVIEW = 401;  //播放
    public static final int STOPPREVIEW = 402;  //暂停
    public static final int GETPPSSSPINDEX = 403; //获取SPS/PPS索引




    /**
     * 构造方法
     * @param glSurfaceView 用于显示的 GLSurfaceView
     */
    public EditSurfaceViewHelper(GLSurfaceView glSurfaceView) {
        myRender = new MyRender(glSurfaceView);
        myRender.setShowRect(1280, 720);
        this.handler = handler;
        this.glSurfaceView = glSurfaceView;
        // GLSurfaceView needs setRenderer before setRenderMode, so the renderer is attached first.
        this.glSurfaceView.setRenderer(this.myRender);
        this.glSurfaceView.getHolder().setFixedSize(1280, 720);
        // With RENDERMODE_WHEN_DIRTY, a frame is drawn only after requestRender is called, not
        // continuously.
        this.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.glSurfaceView.setZOrderOnTop(true);
        this.glSurfaceView.setZOrderMediaOverlay(true);
        // A translucent format lets content behind the surface show through wherever drawn pixels
        // are not opaque.
        this.glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.glSurfaceView.getHolder().addCallback(this);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }






}
