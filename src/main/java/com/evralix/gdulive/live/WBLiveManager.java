/*
 * Creates and ends Weibo live broadcasts with the Weibo SDK. createLive copies a LiveInfo into
 * fields, builds the create and get-info request objects from the stored OAuth token, and sends
 * the create request; the reply yields the live id, room id and URL that are passed to the
 * listener. The saved live id and the isCreated flag let stopLive send an update marking the live
 * as stopped and let getLiveInfo query it, so both depend on an earlier createLive.
 */
package com.evralix.gdulive.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.evralix.gdulive.ILiveManager;
import com.evralix.gdulive.model.LiveInfo;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.weibo.live.WeiboLiveCreate;
import com.weibo.live.WeiboLiveGetInfo;
import com.weibo.live.WeiboLiveUpdate;

import flexjson.JSONDeserializer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WBLiveManager implements IWBLiveManager {
    private static final String TAG = "WBLiveManager";
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private Activity mActivity;

    private Oauth2AccessToken mAccessToken;
    private WeiboLiveGetInfo mGetInfoApi;
    private WeiboLiveCreate mCreateApi;
    private WeiboLiveUpdate mUpdateApi;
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
    /**
     * True only after a create reply was parsed; stopLive sends nothing while it is false.
     */
    private boolean isCreated;


    public WBLiveManager(Activity activity) {
        this.mActivity = activity;

    }

    /**
     * Must run after setLiveInfo because it copies the stored fields into the create request; the
     * token is re-read from AccessTokenKeeper on every createLive.
     */
    private void createApi() {
        mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);

        mGetInfoApi = new WeiboLiveGetInfo(mActivity.getApplicationContext(), APP_KEY, mAccessToken);

        mCreateApi = new WeiboLiveCreate(mActivity.getApplicationContext(), APP_KEY, mAccessToken);
        mCreateApi.setAc(mActivity);
        mCreateApi.setTitle(title);
        mCreateApi.setHeight(height);
        mCreateApi.setWidth(width);
        mCreateApi.setSummary(summary);
        mCreateApi.setPublished(isPublished);
        mCreateApi.setImage(imageUrl);
        mCreateApi.setReplay(isReplay);
        mCreateApi.setPanoLive(isPanoLive);

    }

    private void setCreateListener() {
        mCreateApi.createLive(new RequestListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG, response);
                HashMap<String, Object> map = new HashMap<String, Object>();
                try {
                    // A reply that is not a JSON object throws here, either while parsing or in
                    // the cast, and ends in the catch below.
                    map = (HashMap<String, Object>) new JSONDeserializer().deserialize(response);

                    Iterator it = map.entrySet().iterator();
                    String liveId = null;
                    String roomId = null;
                    String url = null;

                    // Only the keys id, room_id and url are kept. Each value is cast to String, so
                    // a numeric value throws and the create counts as failed, while missing keys
                    // leave nulls and still count as success: a reply holding only id "5" reports
                    // ("5", null, null).
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        if (((String) pairs.getKey()).equals("id")) {
                            liveId = (String) pairs.getValue();
                            mLiveId = liveId;
                        } else if (((String) pairs.getKey()).equals("room_id")) {
                            roomId = (String) pairs.getValue();
                        } else if (((String) pairs.getKey()).equals("url")) {
                            url = (String) pairs.getValue();
                        }

                    }

                    isCreated = true;
                    // The arguments go out in the order live id, room id, URL.
                    mOnLiveListener.onUrlGot(liveId, roomId, url);
                } catch (Exception e) {
                    isCreated = false;
                    mOnLiveListener.onUrlFailed();
                    Log.d(TAG, e.getMessage());
                }

            }

            @Override
            public void onWeiboException(WeiboException e) {
                mOnLiveListener.onUrlFailed();
                // A network or SDK error leaves isCreated false, so a later stopLive does nothing.
                isCreated = false;
                e.printStackTrace();
            }
        });

    }

    @Override
    public void setOnLiveListener(OnLiveListener onLiveListener) {
        this.mOnLiveListener = onLiveListener;
    }

    @Override
    public void getLiveInfo() {
        mGetInfoApi.setId(mLiveId);
        // Shows the raw reply or error text in a dialog on mActivity without parsing it;
        // mGetInfoApi exists only after createLive has run createApi.
        mGetInfoApi.getInfoLive(new RequestListener() {
            @Override
            public void onComplete(String response) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(response)
                        .setPositiveButton("Okay",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(e.getMessage())
                        .setPositiveButton("Okay",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }
        });
    }

    @Override
    public void setLiveInfo(LiveInfo liveInfo) {
        // These fields feed both the create request and the later stop update.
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
        createApi();
        setCreateListener();
    }

    @Override
    public void stopLive() {
        if (!isCreated) {
            return;
        }
        // The update reuses the token and fields from the last createLive and sets stop to "1".
        // Its reply and errors are ignored and isCreated stays true, so calling this again sends
        // another stop update.
        mUpdateApi = new WeiboLiveUpdate(mActivity, APP_KEY, mAccessToken);
        mUpdateApi.setId(mLiveId);
        mUpdateApi.setTitle(title);
        mUpdateApi.setSummary(summary);
        mUpdateApi.setPublished(isPublished);
        mUpdateApi.setImage(imageUrl);
        mUpdateApi.setStop("1");
        mUpdateApi.updateLive(new RequestListener() {
            @Override
            public void onComplete(String response) {
            }

            @Override
            public void onWeiboException(WeiboException e) {
            }
        });
    }

    @Override
    public long getRoomId() {
        // Room ids are only passed to the listener as strings and are never stored, so this always
        // returns 0.
        return 0;
    }

}
