/*
 * Creates an unpublished Facebook live video through a Graph API POST to the current user's
 * live_videos edge, with the summary as its description, and reports the returned stream URL and
 * video id to the listener. Only createLive does work; stopLive and the info methods do nothing,
 * and getRoomId returns 0.
 */
package com.evralix.gdulive.live;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.evralix.gdulive.ILiveManager;
import com.evralix.gdulive.model.LiveInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLiveManager implements ILiveManager{

	private ILiveManager.OnLiveListener mOnLiveListener;
	private GraphRequest mGraphRequest;

	@Override
	public void setOnLiveListener(ILiveManager.OnLiveListener onLiveListener) {
		this.mOnLiveListener = onLiveListener;
	}

	@Override
	public void getLiveInfo() {
	}

	@Override
	public void setLiveInfo(LiveInfo liveInfo) {
	}

	@Override
	public void createLive(LiveInfo liveInfo) {
		Bundle graphParams = new Bundle();
		graphParams.putString("description", liveInfo.getSummary());
		graphParams.putString("status", "UNPUBLISHED");

		final AccessToken accessToken = AccessToken.getCurrentAccessToken();

		// The user id from the current access token is parsed to a long so that %d can format it
		// into the path; a logged-in token is a precondition.
		final long userId = Long.parseLong(accessToken.getUserId());
		new GraphRequest(accessToken, String.format("/%d/live_videos", userId), graphParams,
				HttpMethod.POST, new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if (response != null) {
							JSONObject jsonObject = response.getJSONObject();
							if (jsonObject != null) {
								try {
									String rtmpUrl = jsonObject.getString("stream_url");
									String liveId = jsonObject.getString("id");

									mOnLiveListener.onUrlGot(rtmpUrl, liveId, "");
									return;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// Reached on a null response, a null JSON body or a missing key, because
						// success returns early above.
						mOnLiveListener.onUrlFailed();
					}

				}).executeAsync();
	}

	@Override
	public void stopLive() {
	}

	@Override
	public long getRoomId() {
		return 0;
	}
}
