/*
 * Draws planar YUV frames on a GLSurfaceView by splitting each incoming byte array into separate
 * Y, U and V buffers and passing them to a YuvRenderer on the GL thread. setDataSize sizes the
 * three planes, uploadFrame fills them from another thread and asks for a redraw, and onDrawFrame
 * draws only once a frame has arrived. The object's own monitor guards the plane buffers and the
 * dirty flag across those threads.
 */
package com.pridefen.sdk.media;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GlRenderer implements GLSurfaceView.Renderer {

    private GLSurfaceView glView;
    private YuvRenderer yuvRender;
    private int viewWidth;
    private int viewHeight;

    /**
     * These start at zero because the view sizes are still zero when the initializers run;
     * setDataSize sets the real values.
     */
    private int ySize = viewWidth * viewHeight;
    private int uvSize = ySize / 4;
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    private boolean frameDirty;

    public GlRenderer(GLSurfaceView glView) {
        this.yuvRender = new YuvRenderer();
        new IdleRunnable();
        this.glView = glView;
        this.yuvRender.setMode(YuvRenderer.DEFAULT_MODE);
        Handler handler = new Handler();
    }

    public final void setDataSize(int width, int height) {
        // Cleared so that nothing is drawn until a frame of the new size is uploaded.
        frameDirty = false;
        synchronized (this) {
            // Reallocates only for a positive size that differs from the current one; for example,
            // 1280 by 720 gives a 921,600-byte Y plane and two 230,400-byte chroma planes.
            if (width > 0 && height > 0 && (width != viewWidth || height != viewHeight)) {
                Log.e("setData","dev..VideoRendererImpl update: " + ySize +", "+ width + ", " + height);
                this.viewWidth = width;
                this.viewHeight = height;
                ySize = viewWidth  * viewHeight;
                uvSize = ySize / 4;
                yBuffer = ByteBuffer.allocate(ySize);
                uBuffer = ByteBuffer.allocate(uvSize);
                vBuffer = ByteBuffer.allocate(uvSize);
            }
        }
    }

    public final void uploadFrame(byte[] frame) {
        synchronized (this) {
            if (yBuffer == null || uBuffer == null || vBuffer == null) {
                return;
            }
            // Clearing resets each position so that put writes from the start; the frame must hold
            // at least ySize plus twice uvSize bytes, or put throws.
            yBuffer.clear();
            uBuffer.clear();
            vBuffer.clear();
            yBuffer.put(frame, 0, ySize);
            uBuffer.put(frame, ySize, uvSize);
            vBuffer.put(frame, ySize + uvSize, uvSize);

            yBuffer.position(0);
            uBuffer.position(0);
            vBuffer.position(0);

            frameDirty = true;
        }
        // requestRender only schedules a draw, and onDrawFrame then takes the same lock to read
        // the planes.
        this.glView.requestRender();
    }

    @Override
    public final void onDrawFrame(GL10 gl10) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        synchronized (this) {
            if (this.frameDirty) {
                this.yuvRender.updateFrame(this.yBuffer, this.uBuffer, this.vBuffer, this.viewWidth, this.viewHeight);
                this.yuvRender.draw();
            }
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Initializes the YuvRenderer once, here on the GL thread where GL calls can run.
        if (!this.yuvRender.isInitialized()) {
            this.yuvRender.initialize();
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
    }
}
