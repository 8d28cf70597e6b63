/*
 * Runs a Douyu SDK login, then sets the live category on a worker thread before reporting success.
 * startAuth either refreshes a saved login, falling back to a full login on error, or logs in and
 * records that in SaveInfoUtil; both paths reach openToken. A successful open-token refresh starts
 * the worker, which fetches the category list, reads a cid3 value, calls updateCate, and after
 * each request blocks on objSyn for up to 3 seconds. isLoginSuccess carries each step's outcome
 * from SDK callbacks to the worker.
 */
package com.evralix.gdulive.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evralix.gdulive.SaveInfoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.douyu.uavsdk.DYUAVapi;
import tv.douyu.uavsdk.http.DYUAVListener;
import tv.douyu.uavsdk.login.DYLoginListener;

/**
 * 斗鱼开放平台授权
 */

public class DouyuLiveAuth implements ILiveAuth {
    private DYUAVapi mDYUAVapi;
    private Context mContext;
    /**
     * Outcome flag of the current category request, written by SDK callbacks and read by the
     * worker after its wait.
     */
    boolean isLoginSuccess;
    /**
     * Turns true only after an open-token refresh succeeds, and getAuthStatus reports it.
     */
    private boolean isLogin;
    /**
     * Mirrors the persisted HadLOGIN_DOYU flag, where 1 means an earlier login succeeded, and
     * chooses between refresh and full login in startAuth.
     */
    private boolean hadLoginDoYu;
    /**
     * Lock for the worker's timed waits and the callbacks' notify calls.
     */
    Integer objSyn = 0;
    private SaveInfoUtil saveInfoUtil;
    private ILiveAuth.OnLiveAuthListener mOnLiveAuthListener;

    public DouyuLiveAuth(Context context) {
        mContext = context;
        mDYUAVapi = DYUAVapi.getSingleton();
        saveInfoUtil = new SaveInfoUtil(mContext);
        int value = saveInfoUtil.getIntValue(saveInfoUtil.HadLOGIN_DOYU);
        RonLog("saveInfoUtil===Value:" + value);
        hadLoginDoYu = value == 1 ? true : false;
        initListener();
    }


    @Override
    public int getAuthStatus() {
        // Success here does not wait for the category setup that the worker runs afterwards.
        if (isLogin) {
            return LiveAuthConfig.AUTH_SUCCEED;
        } else {
            return LiveAuthConfig.AUTH_FAILED;
        }
    }

    private void RonLog(String msg) {
        Log.e("ron==========", msg);
    }

    @Override
    public String getToken() {
        // No token or uid is exposed for this platform; both getters return an empty string.
        return "";
    }

    @Override
    public String getUid() {
        return "";
    }

    @Override
    public void startAuth() {
        RonLog("开始授权操作=============");
        if (hadLoginDoYu) {
            RonLog("开始刷新Token");
            // A saved login is renewed first; on error the flag is cleared and startAuth re-enters
            // once, now taking the full login branch.
            mDYUAVapi.refreshToken(mContext, new DYUAVListener() {
                @Override
                public void onError(int i, String s) {
                    RonLog("刷新Token失败================="+i);
                    hadLoginDoYu = false;
                    startAuth();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSuccess(String s) {
                    openToken();
                }
            });
        } else {
            // Cancel and failure both call onAuthFailed directly, so the listener must be set
            // before startAuth.
            mDYUAVapi.login(mContext, new DYLoginListener() {
                @Override
                public void onLoginSucc() {
                    // Persisting the flag lets the next instance start with a token refresh
                    // instead of a login.
                    saveInfoUtil.saveIntValue(saveInfoUtil.HadLOGIN_DOYU, 1);
                    hadLoginDoYu = true;
                    RonLog("登录成功==========");
                    openToken();
                }

                @Override
                public void onLoginCancel() {
                    isLogin = false;
                    mOnLiveAuthListener.onAuthFailed();
                }

                @Override
                public void onLoginFail(String code, String errorMsg) {
                    RonLog("授权失败=======:" + code + "," + errorMsg);
                    isLogin = false;
                    mOnLiveAuthListener.onAuthFailed();
                }
            });
        }
    }

    private void openToken() {
        RonLog("开始OpenToken===");
        // The open-token refresh and the room info request go out back to back without waiting on
        // each other; room info is only logged.
        mDYUAVapi.refreshOpenToken(mContext, new DYUAVListener() {
            @Override
            public void onError(int i, String s) {
                mOnLiveAuthListener.onAuthFailed();
                RonLog("OpenToken===onError");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(String s) {
                isLogin = true;
                RonLog("OpenToken===onSuccess");
                // A worker thread is started only when none is running; open token successes
                // during a run do not start another.
                if (thread == null || !thread.isAlive()) {
                    thread = new Thread(runnable);
                    thread.start();
                }
            }
        });
        mDYUAVapi.getRoomInfo(mContext, new DYUAVListener() {
            @Override
            public void onError(int i, String s) {
                RonLog("GetRoomInfo:onError:" + s + "," + i);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(String s) {
                RonLog("GetRoomInfo:"+s);

            }
        });
    }

    /**
     * Created by openToken whenever no worker is running, so each auth attempt runs the category setup.
     */
    private Thread thread;

    @Override
    public void logout() {
    }

    @Override
    public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void setOnLiveAuthListener(OnLiveAuthListener onLiveAuthListener) {
        this.mOnLiveAuthListener = onLiveAuthListener;
    }

    private void initListener() {
    }

    /**
     * Category ids passed to updateCate; secondType is set by the worker and thridType is parsed
     * from the list.
     */
    int secondType;
    int thridType;
    // 后台线程：先获取分类列表，再设置直播分类，每步最多等待3秒
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The same value is used as the key into cid3_list below.
            secondType = 124;
            mDYUAVapi.getCate(mContext, new DYUAVListener() {
                @Override
                public void onSuccess(String resultData) {
                    // The flag is set before parsing, so a JSON error still lets updateCate run,
                    // with thridType keeping its previous value (0 on the first run).
                    isLoginSuccess = true;
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        JSONObject cid3_list = jsonObject.getJSONObject("cid3_list");
                        JSONArray jsonArray = cid3_list.getJSONArray("124");
                        // Takes the first entry; an empty array throws JSONException and leaves
                        // thridType unchanged.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        thridType = jsonObject1.getInt("cid3");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RonLog("分类列表:" + resultData);
                }

                @Override
                public void onComplete() {
                    RonLog("onComplete=========");
                    try {
                        // The notify wakes the worker early; without it the worker still resumes
                        // after its 3-second timeout.
                        Thread.sleep(100);
                        synchronized (objSyn) {
                            objSyn.notify();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (i != 0) {
                        isLoginSuccess = false;
                    }
                    RonLog("获取分类失败:" + i + "," + s);
                }
            });
            try {
                synchronized (objSyn) {
                    // Returns on a notify or after 3000 ms, whichever comes first; a notify sent
                    // before this wait begins has no effect, so the full timeout then applies.
                    objSyn.wait(3000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If no success callback set the flag, failure is reported and updateCate is skipped.
            if (!isLoginSuccess) {
                mOnLiveAuthListener.onAuthFailed();
                return;
            }
            isLoginSuccess = false;
            mDYUAVapi.updateCate(mContext, secondType, thridType, new DYUAVListener() {

                @Override
                public void onSuccess(String s) {
                    RonLog("设置成功========:" + s);
                    isLoginSuccess = true;
                    // Both onSuccess and onComplete notify; only the first can wake the waiting
                    // worker, and later ones find no waiter.
                    try {
                        synchronized (objSyn) {
                            objSyn.notify();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onComplete() {
                    try {
                        Thread.sleep(100);
                        synchronized (objSyn) {
                            objSyn.notify();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    RonLog("设置分类失败:" + i + "," + s);
                    if (i != 0) {
                        isLoginSuccess = false;
                    }
                }
            });
            RonLog("================");
            try {
                synchronized (objSyn) {
                    // Same timed wait as above; the final flag decides between onAuthFailed and
                    // onAuthSucceed.
                    objSyn.wait(3000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            RonLog("isLoginSuccess：" + isLoginSuccess);
            if (!isLoginSuccess) {
                mOnLiveAuthListener.onAuthFailed();
                return;
            }
            // Success is reported on the worker thread, not the main thread, so a listener that
            // touches UI must switch threads.
            mOnLiveAuthListener.onAuthSucceed();
        }
    };

}
