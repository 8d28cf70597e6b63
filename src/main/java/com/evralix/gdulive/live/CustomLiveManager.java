/*
 * Stores the fields of a LiveInfo and, on createLive, passes its RTMP URL and its other value
 * straight to the listener with no network request, so the stream target comes entirely from the
 * caller. getLiveInfo and stopLive do nothing, and getRoomId returns 0 because mRoomId is never
 * assigned here.
 */
package com.evralix.gdulive.live;

import android.app.Activity;

import com.evralix.gdulive.ILiveManager;
import com.evralix.gdulive.model.LiveInfo;

public class CustomLiveManager implements ILiveManager {
	private static final String TAG = "WBLiveManager";
	private Activity mActivity;
	private OnLiveListener mOnLiveListener;

	private String title;
	private String width;
	private String height;
	private String summary;
	private String isPublished;
	private String imageUrl;
	private String isReplay;
	private String isPanoLive;
	private String mLiveId;


	private long mRoomId;
	private String mFmsVal;
	private int mRtmpId;

	public CustomLiveManager(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void setOnLiveListener(OnLiveListener onLiveListener) {
		this.mOnLiveListener = onLiveListener;
	}

	@Override
	public void getLiveInfo() {
	}

	@Override
	public void setLiveInfo(LiveInfo liveInfo) {
		title = liveInfo.getTitle();
		width = liveInfo.getWidth();
		height = liveInfo.getHeight();
		summary = liveInfo.getSummary();
		isPublished = liveInfo.getIsPublished();
		imageUrl = liveInfo.getImageUrl();
		isReplay = liveInfo.getIsReplay();
		isPanoLive = liveInfo.getIsPanoLive();
	}

	@Override
	public void createLive(LiveInfo liveInfo) {
		setLiveInfo(liveInfo);
		// setOnLiveListener must have been called before this; the third argument is always an
		// empty string here.
		mOnLiveListener.onUrlGot(liveInfo.getRtmpUrl(), liveInfo.getOther(), "");
	}

	@Override
	public void stopLive() {
	}

	@Override
	public long getRoomId() {
		return mRoomId;
	}
}
