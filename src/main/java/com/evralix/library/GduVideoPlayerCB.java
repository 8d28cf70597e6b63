/*
 * Player callbacks for decoded YUV planes, raw timestamped data, prepared size and duration, frame
 * size, completion and progress.
 */
package com.evralix.library;

public interface GduVideoPlayerCB {
	void yuvCb(byte[] y, byte[] u, byte[] v, long timeStamp);
	void dataCb(byte[] data, int len, long timeStamp);
	void onPrepare(int width, int height, long duration);//准备好了宽、高和时长
	void getVideoHW(int width, int height);//每一帧预览图的宽、高
	void onComplete(int playerState);//播放完成，播放停止
	void onPlayProgress(int progress);//播放的进度

}
