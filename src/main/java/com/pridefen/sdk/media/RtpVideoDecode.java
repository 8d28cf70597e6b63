/*
 * Fronts the video pipeline for callers: static methods start and stop native RTP reception, and
 * an instance builds the GlRenderer, starts the decode worker thread and feeds it encoded frames.
 * The worker and the parameter-set flag are static, so the most recent instance's worker serves
 * every instance. setPppsAndSps initializes the decoder only once, until stopRtpRecv clears the
 * flag and the stored size.
 */
package com.pridefen.sdk.media;

import android.opengl.GLSurfaceView;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

public class RtpVideoDecode {

	private static DecodeWorker decodeWorker;
	private GlRenderer glRenderer;
	private Thread decodeThread;
	private static boolean ppsSpsSent = false;
	private static int rtpSocketNumber;

	/**
	 * rtp server start
	 *
	 * @return rtp server socket number
	 */
	public static int startRtpRecv() {
		rtpSocketNumber = VideoNative.rtpVideoStart();
		return rtpSocketNumber;
	}

	/**
	 * @return rtp server socket number
	 */
	public static int getRtpSocketNumber() {
		return rtpSocketNumber;
	}

	/**
	 * rtp server stop
	 */
	public static void stopRtpRecv() {
		ppsSpsSent = false;
		// Resetting the size to -1 makes the next initDecoder skip the pause step and treat the
		// stream as new.
		DecodeWorker.width = -1;
		DecodeWorker.height = -1;
		VideoNative.rtpVideoStop();
	}

	public RtpVideoDecode(GLSurfaceView glSurfaceView) {
		init(glSurfaceView);
	}

	public GlRenderer getGlRenderer() {
		return glRenderer;
	}

	/**
	 * init rtp decoder
	 */
	public void init(GLSurfaceView glSurfaceView) {
		glRenderer = new GlRenderer(glSurfaceView);
		decodeWorker = new DecodeWorker();
		DecodeWorker.renderer = glRenderer;
		DecodeWorker.reset();
		DecodeWorker.renderer = glRenderer;
		decodeThread = new Thread(decodeWorker);
		decodeThread.start();
	}

	public synchronized void setPppsAndSps(byte[] pps, byte[] sps) {
		Log.e("Ppps", "setPppsAndSps isGoStPps: " + ppsSpsSent);
		if (ppsSpsSent) {
			return;
		}
		ppsSpsSent = true;
		DecodeWorker.initDecoder(pps, sps);
	}

	public void cleadOldStream() {

	}

	public void doRtpRev(byte[] buffer) {
		// Frames that arrive before the worker thread has prepared its looper are dropped.
		if (decodeWorker.handler == null) {
			return;
		}
		Message message = Message.obtain();
		message.obj = buffer;
		decodeWorker.handler.sendMessage(message);
	}

	public void setSurfaceState(boolean isReady, SurfaceHolder surfaceHolder) {
		if (decodeWorker != null) {
			decodeWorker.setFrameReady(isReady);
		}
	}

	public void stopThread() {
		if (decodeThread != null) {
			decodeThread.interrupt();
			decodeThread = null;
		}
		DecodeWorker.release();
	}
}
