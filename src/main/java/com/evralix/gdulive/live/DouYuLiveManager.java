/*
 * Gets a push address from the DouYu UAV SDK and starts the broadcast on it. createLive requests a
 * live code; getUrl parses it, picks one list_sort entry, starts the live with that entry's id and
 * fms_val, and reports the entry's URL. When the request fails with error 605, the handler closes
 * the running live and, after a successful close, requests the code again. getLiveInfo separately
 * stores the room id that getRoomId returns.
 */
package com.evralix.gdulive.live;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evralix.gdulive.ILiveManager;
import com.evralix.gdulive.SaveInfoUtil;
import com.evralix.gdulive.model.LiveInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.douyu.uavsdk.DYUAVapi;
import tv.douyu.uavsdk.http.DYUAVListener;

public class DouYuLiveManager implements ILiveManager{
	private static final String TAG = "WBLiveManager";
	private Activity mActivity;
	private OnLiveListener mOnLiveListener;
	private DYUAVapi mDYUAVapi;
	private static final int STOP_LIVE = 1;
	/**
	 * Serves both as the SDK error number checked in getLiveCode and as the handler message code.
	 */
	private static final int LIVING = 605;

	private long mRoomId;
	private String mFmsVal;
	private int mRtmpId;
	private Handler mHandler;
	/**
	 * Set only by the LIVING branch, so a close started from outside never triggers a new code
	 * request.
	 */
	private boolean mRestartAfterStop;

	public DouYuLiveManager(Activity activity) {
		this.mActivity = activity;
		mDYUAVapi = DYUAVapi.getSingleton();
		initHandler();
	}

	private void initHandler() {
		// Callbacks post messages here instead of acting directly, so these state changes run one
		// at a time on this Handler's looper.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// A successful close (STOP_LIVE) started by LIVING re-requests the live code, and LIVING
				// closes the running live, so an already-live error becomes close, then fetch again.
				case STOP_LIVE:
					if (mRestartAfterStop) {
						mRestartAfterStop = false;
						getLiveCode();
					}
					break;
				case LIVING:
					stopLive();
					// stopLive clears the flag, so it must be set after the call; sendMessage only
					// queues STOP_LIVE, so the flag is already true when that message is handled.
					mRestartAfterStop = true;
					break;
				}
			}
		};
	}


	private void setCreateListener() {
		getLiveCode();
	}

	private void RonLog(String info){
		Log.e("ron=========", info);
	}


	@Override
	public void setOnLiveListener(OnLiveListener onLiveListener) {
		this.mOnLiveListener = onLiveListener;
	}

	@Override
	public void getLiveInfo() {
		
		mDYUAVapi.getRoomInfo(mActivity, new DYUAVListener() {
			
			@Override
			public void onSuccess(String info) {
				RonLog("GetRoomInfo:" + info);
				if(!TextUtils.isEmpty(info)){
					String  jsonStr = info;  
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(jsonStr);
						// getLong reads "rid" whether it parses as an Integer or a Long.
						mRoomId = jsonObject.getLong("rid");
					} catch (JSONException e) {
						// On failure mRoomId keeps its previous value, which is 0 until one read
						// succeeds.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(int errNo, String reason) {
			}
			
			@Override
			public void onComplete() {
			}
		});
	}

	@Override
	public void setLiveInfo(LiveInfo liveInfo) {
	}

	@Override
	public void createLive(LiveInfo liveInfo) {
		setLiveInfo(liveInfo);
		createApi();
		setCreateListener();
	}

	@Override
	public void stopLive() {
		mRestartAfterStop = false;
		mDYUAVapi.closeLive(mActivity, new DYUAVListener() {
			@Override
			public void onSuccess(String info) {
				Message msg = new Message();
				msg.what = STOP_LIVE;
				mHandler.sendMessage(msg);
			}
			@Override
			public void onError(int errNo, String reason) {
				// A failed close goes to the listener as a URL failure, and no retry follows.
				mOnLiveListener.onUrlFailed();
			}
			@Override
			public void onComplete() {
			}
		});
	}
	
	@Override
	public long getRoomId() {
		return mRoomId;
	}

	private void createApi() {
		
	}
	
	private void getLiveCode() {
		mDYUAVapi.getLiveCode(mActivity, new DYUAVListener() {

			@Override
			public void onSuccess(String info) {
				RonLog("getLiveCode===onSuccess:," + info);
				getUrl(info);
			}
			
			@Override
			public void onError(int errNo, String reason) {
				RonLog("getLiveCode===ERR:" + errNo + ","+reason);
				if(errNo == LIVING){
					Message msg = new Message();
					msg.what = LIVING;
					mHandler.sendMessage(msg);
				}else{
					mOnLiveListener.onUrlFailed();
				}
			}
			
			@Override
			public void onComplete() {
			}
		});
	}
	
	private void getUrl(String url) {
		try {
			JSONObject jsonObject = new JSONObject(url);
			mFmsVal = jsonObject.getString("fms_val");
			JSONArray jsonArray = jsonObject.getJSONArray("list_sort");
			RonLog(url);
			// The shared counter SaveInfoUtil.testIndex, taken modulo the list length, rotates
			// successive lives through the entries: with three entries and a counter of 4, entry 1
			// is used and the counter becomes 5.
			if (jsonArray != null) {
				//测试使用，轮询产品
				int testID = SaveInfoUtil.testIndex++ % jsonArray.length();
				RonLog("使用第几个Index:"+testID);
				jsonObject =  (JSONObject) jsonArray.get(testID);
				mRtmpId = (int) jsonObject.get("id");
				String rtmp_url = jsonObject.getString("url");
				// mRtmpId and mFmsVal must be set before this call because startLive reads them;
				// the URL is reported whether or not the start succeeds, since start errors are
				// only logged.
				startLive();
				mOnLiveListener.onUrlGot(rtmp_url, mRtmpId+"", "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mOnLiveListener.onUrlFailed();
		}
	}

	private void startLive() {
		mDYUAVapi.startLive(mActivity, mRtmpId, mFmsVal, new DYUAVListener() {
			
			@Override
			public void onSuccess(String info) {
				RonLog("开始直播成功====");
			}
			
			@Override
			public void onError(int errNo, String reason) {
				RonLog("开始直播===："+errNo+","+reason);
			}
			
			@Override
			public void onComplete() {
			}
		});
	}

}
