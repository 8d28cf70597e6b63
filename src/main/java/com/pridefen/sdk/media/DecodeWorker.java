/*
 * Runs a looper thread that decodes incoming frames, and keeps the stream size in statics shared
 * with the native bridge and the renderer. initDecoder sets up the native decoder from parameter
 * sets, and restartDecoding then sizes the native frame queue and the renderer from width and
 * height.
 */
package com.pridefen.sdk.media;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class DecodeWorker implements Runnable {

	public Handler handler;
	public static GlRenderer renderer;

	private static final String TAG = "a";
	/**
	 * Starts sized for 1280 by 720, which is 1,382,400 bytes, until updateDecodeSize reallocates
	 * it.
	 */
	byte[] yuvBuffer = new byte[1280 * 720 * 3 / 2];
	int decodedSize = 0;

	/**
	 * Width and height start at -1, which processYUV treats as no size yet and which makes
	 * initDecoder skip the pause step.
	 */
	public static int width = -1, height = -1, frameSize;
	boolean frameReady = false;

	public DecodeWorker() {
		new EmptyHolder();
	}

	public static void reset() {

	}

	public static void initDecoder(byte[] pps, byte[] sps) {
		Log.e(TAG,"setPppsAndSps mRetWidth: "+ width +", getffmpegWidth: " + VideoNative.getffmpegWidth());
		if ( VideoNative.getffmpegWidth() == width && height == VideoNative.getffmpegHeight()) {
			return;
		}

		VideoNative.processYUV(null, 0, 0);

		// A known size means reception is already running, so it is paused and the thread sleeps
		// one second before the decoder is reinitialized.
		if (width != -1) {
			VideoNative.rtpVideoPause();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Log.e(TAG,"setPppsAndSps after sleep");
		}

		VideoNative.DecodeInit(pps, pps.length, sps, sps.length);
		width = VideoNative.getffmpegWidth();
		height = VideoNative.getffmpegHeight();
		restartDecoding();
	}

	public static void release(){

	}

	public static void restartDecoding() {

		// Three halves of a byte per pixel, so 640 by 480 gives 460,800 bytes.
		frameSize = width * height * 3 / 2;
		VideoNative.resetStream(frameSize);
		renderer.setDataSize(width, height);
		Log.e(TAG, "resetFrame mRetWidth: "+ width +", mRetHeight: "+ height);

		VideoNative.rtpVideoResume();
	}

	@Override
    public void run() {
		// default priority for the decode thread
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

		// init looper
        Looper.prepare();
        // The handler is created after Looper.prepare so it binds to this thread's looper, and it
        // stays null until then.
        handler = new DecodeHandler(this);
        Looper.loop();
    }

	public final void setFrameReady(boolean isReady){
		frameReady = isReady;
	}

	/**
	 * Returns true only when the native size changed or the buffer does not match it; the buffer
	 * is then reallocated and the renderer resized.
	 */
	public final boolean updateDecodeSize() {
		int ret = VideoNative.getffmpegWidth();
		int ret1 = VideoNative.getffmpegHeight();
		if (width == ret && height == ret1 && yuvBuffer.length == ret * ret1 * 3 / 2) {
			return false;
		}
		width = ret;
		height = ret1;
		yuvBuffer = new byte[width * height * 3 / 2];
		renderer.setDataSize(width, height);
		return true;
	}

}
