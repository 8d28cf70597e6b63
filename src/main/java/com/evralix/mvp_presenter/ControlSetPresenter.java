/*
 * Drives RC settings and pairing through ControlSetBiz. Control-hand, fly-mode and cloud-center
 * settings are fired at the biz, which reports through the IControlSetBiz callbacks forwarded to
 * IControlSetView. Wi-Fi scanning uses a Timer that posts to a Handler, so each scan starts on the
 * handler's thread. The isScan flag, shared by timer, handler and response callback, drops results
 * after stopScan. Pairing steps chain through ActionHandler responses: match then restart Wi-Fi;
 * or scan, unmatch and restart Wi-Fi; or set channel, unmatch and restart Wi-Fi. restartWifi's
 * reason code decides which view callback gets the final result.
 */
package com.evralix.mvp_presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evralix.drone.ControlHand;
import com.evralix.drone.WifiInfo;
import com.evralix.drone.WifiResult;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.mvp_biz.ControlSetBiz;
import com.evralix.mvp_view.iview.IControlSetBiz;
import com.evralix.mvp_view.iview.IControlSetView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlSetPresenter implements IControlSetBiz {

    /**
     * MATCH_RESTART and DIS_MATCH_RESTART only tell restartWifi which view callback to use.
     * GET_WIFIINFO is the message code the timer posts for a scan.
     */
    private static final int MATCH_RESTART = 1;
    private static final int DIS_MATCH_RESTART = 2;
    private static final int GET_WIFIINFO = 3;
    /**
     * Channel value that startMatchRC passes to setRCChannel.
     */
    private static final int RC_DEFAULT_CHANNEL = 157;

    /**
     * Timer settings in milliseconds: the first scan runs 3 s after getNearWifiListCycle, then one
     * runs every 10 s.
     */
    private static final int SCAN_DELAY_TIME = 3000;
    private static final int SCAN_PERIOD_TIME = 10000;

    private IControlSetView iControlSetView;
    private final ControlSetBiz controlSetBiz;

    private Timer mGetWifiTimer;

    /**
     * Read on the timer thread, the handler thread and in scan responses. It starts true, so a
     * single getNearWifiList shows its result even if no cycle was ever started.
     */
    private boolean isScan = true;

    private Gson mGson;

    public ControlSetPresenter(IControlSetView iControlSetView) {
        this.iControlSetView = iControlSetView;
        controlSetBiz = new ControlSetBiz(this);
        mGson = new Gson();
        // The handler is created here because a no-arg Handler binds to the Looper of the current
        // thread. The presenter must therefore be constructed on a thread that has one, such as
        // the main thread.
        initHandler();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == GET_WIFIINFO) {
                    // Timed scans pass false, so their responses are shown as a Wi-Fi list rather
                    // than starting an unmatch.
                    getNearWifiList(false);
                }
            }
        };
    }

    private Handler mHandler;

    public void setControlHand(int controlHand, ControlHand type) {
        // A value of 1 selects setAmerica, 2 selects setChina, and any other value selects
        // setJapan; the ControlHand argument goes along unchanged.
        if (controlHand == 1) {
            controlSetBiz.setAmerica(type);
        } else if (controlHand == 2) {
            controlSetBiz.setChina(type);
        } else {
            controlSetBiz.setJapan(type);
        }
    }

    public void stopScan() {
        // Clearing isScan also drops responses to list scans already in flight. Cancelling the
        // timer stops future posts.
        isScan = false;
        mGetWifiTimer.cancel();
        mGetWifiTimer = null;
    }

    public void getNearWifiListCycle() {
        // Each call creates its own Timer thread and sets isScan back to true, so results are
        // delivered again.
        mGetWifiTimer = new Timer();
        isScan = true;
        mGetWifiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This check runs on the timer thread. Posting to mHandler moves the scan itself
                // onto the handler's thread.
                if (isScan) {
                    Message msg = new Message();
                    msg.what = GET_WIFIINFO;
                    mHandler.sendMessage(msg);
                }
            }
        }, SCAN_DELAY_TIME, SCAN_PERIOD_TIME);
    }

    public void getNearWifiList(boolean isStopRC) {
        // The view is told a scan is starting even when the scan is the first step of an unmatch.
        iControlSetView.startGetWifiList();
        // Copied to a final local so the anonymous callback can read it.
        final boolean disMatchRC = isStopRC;
        controlSetBiz.getNearWifis(new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionResponse(int resultCode, Serializable extraData) {
                // Unmatch requests made through disMatchRC still proceed after stopScan, since they
                // wait on this response.
                if (!isScan && !disMatchRC) {
                    return;
                }
                // On the unmatch path, both the scan's resultCode and its data are ignored, and
                // startDisMatchRC runs every time.
                if (disMatchRC) {
                    startDisMatchRC();
                } else {
                    List<WifiInfo> wifiList = null;
                    // A nonzero resultCode leaves the list null, and the view receives null.
                    if (resultCode == 0) {
                        wifiList = changeWifi(extraData);
                    }
                    iControlSetView.getWifiList(wifiList);
                }
            }

            @Override
            public void doActionRawData(Serializable extraData) {

            }

            @Override
            public void doActionEnd() {

            }
        });

    }

    /**
     * Parses extraData.toString() as JSON, reads the "result" string and maps it with Gson to
     * WifiResult. It then pairs each SSID with the signal at the same index. It returns null for
     * null input, an empty result string, a null WifiResult, or a JSONException before the list is
     * built. It returns an empty list when WifiResult has no wifi list.
     */
    private List<WifiInfo> changeWifi(Serializable extraData) {
        if (extraData == null) {
            return null;
        }
        List<WifiInfo> result = null;
        try {
            JSONObject jsonObject = new JSONObject(extraData.toString());
            // getString throws JSONException when "result" is missing; the catch below then leaves
            // the return value null.
            String wifiJson = jsonObject.getString("result");

            if (TextUtils.isEmpty(wifiJson)) {
                return null;
            }
            WifiResult wifiResult = mGson.fromJson(wifiJson, WifiResult.class);
            if (wifiResult != null) {
                result = new ArrayList<WifiInfo>();
                List<String> wifi = wifiResult.getWifi();
                List<String> signal = wifiResult.getSignal();
                if (wifi != null) {
                    for (int i = 0; i < wifi.size(); i++) {
                        WifiInfo wifiInfo = new WifiInfo();
                        wifiInfo.setWifiSSID(wifi.get(i));
                        // Signals are matched by position. For example, wifi ["A","B"] with signal
                        // ["-55",""] gives A at -55 and B at -100.
                        String wifiRSSI = signal.get(i);
                        if (TextUtils.isEmpty(wifiRSSI)) {
                            // An empty signal string is stored as -100.
                            wifiInfo.setWifiRSSI(-100);
                        } else {
                            wifiInfo.setWifiRSSI(Integer.parseInt(wifiRSSI));
                        }
                        result.add(wifiInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void matchRC(String wifiName, String wifiPwd) {
        controlSetBiz.matchRC(wifiName, wifiPwd, new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionResponse(int resultCode, Serializable extraData) {
                if (resultCode == 0) {
                    // A successful match is followed by a Wi-Fi restart. matchRC(true) reaches the
                    // view only if that restart also returns 0.
                    restartWifi(MATCH_RESTART);
                } else {
                    iControlSetView.matchRC(false);
                }
            }

            @Override
            public void doActionRawData(Serializable extraData) {

            }

            @Override
            public void doActionEnd() {

            }
        });
    }

    public void disMatchRC() {
        // Unmatching starts with a scan. isStopRC true lets its response through even after
        // stopScan.
        getNearWifiList(true);
    }

    public void changeFlyMode(int fristMode, int endMode) {
        controlSetBiz.setFlyMode(fristMode, endMode);
    }


    public void startMatchRC() {
        // Sets channel 157 and, on success, goes straight to unmatching without a scan. The final
        // outcome therefore arrives through the view's disMatchRC callback.
        controlSetBiz.setRCChannel(RC_DEFAULT_CHANNEL, new ActionHandler.ActionAdapter() {
            @Override
            public void doActionResponse(int resultCode, Serializable extraData) {
                if (resultCode == 0) {
                    startDisMatchRC();
                } else {
                    iControlSetView.setChannel(false);
                }
            }
        });

    }

    public void startDisMatchRC() {
        controlSetBiz.disMatchRc(new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionResponse(int resultCode, Serializable extraData) {
                if (resultCode == 0) {
                    // On success the Wi-Fi restart runs with DIS_MATCH_RESTART, so its outcome
                    // reaches disMatchRC.
                    restartWifi(DIS_MATCH_RESTART);
                } else {
                    iControlSetView.disMatchRC(false);
                }
            }

            @Override
            public void doActionRawData(Serializable extraData) {

            }

            @Override
            public void doActionEnd() {

            }
        });
    }

    private void restartWifi(final int restartReason) {
        controlSetBiz.restartWifi(new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionResponse(int resultCode, Serializable extraData) {
                // As in the other handlers, resultCode 0 counts as success.
                boolean doSuccess = resultCode == 0;
                if (restartReason == MATCH_RESTART) {
                    iControlSetView.matchRC(doSuccess);
                } else {
                    iControlSetView.disMatchRC(doSuccess);
                }
            }

            @Override
            public void doActionRawData(Serializable extraData) {

            }

            @Override
            public void doActionEnd() {

            }
        });
    }

    public void changeCloudCenter(boolean isPan) {
        controlSetBiz.setCloudCenter(isPan);
    }

    /**
     * The callbacks below are called by the biz after the set operations. Each is relayed under a
     * view name that differs, so setSuccess reaches changeControlHandSuccess.
     */
    @Override
    public void setSuccess() {
        iControlSetView.changeControlHandSuccess();
    }

    @Override
    public void setFaile() {
        iControlSetView.changeControlHandFaile();
    }

    @Override
    public void setFlySuccess() {
        iControlSetView.changeFlyModeSuccess();
    }

    @Override
    public void setFlyFaile() {
        iControlSetView.changeFlyModeFaile();
    }

    @Override
    public void setCloudCenterSuccess() {
        iControlSetView.changeCloudSuccess();
    }

    @Override
    public void setCloudFaile(boolean iscenter) {
        // The iscenter flag from the biz is passed to the view unchanged.
        iControlSetView.chnageCloudFaile(iscenter);
    }

}
