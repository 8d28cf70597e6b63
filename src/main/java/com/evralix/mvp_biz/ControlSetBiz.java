/*
 * Sends stick-layout (control hand) and speed-mode changes to the drone and reports each outcome
 * to an IControlSetBiz view, and hands Wi-Fi and remote-controller actions to the gduclient action
 * classes. Hand and mode replies post OK or MODE_FAIL to one Handler, which uses isSetMode to pick
 * the view method and, on failure, writes back the global value saved before the request. The
 * Wi-Fi methods report only through the ActionHandler they are given. isSetMode, selectHand and
 * flyMode are single fields, so a second request made before the first reply arrives changes where
 * that reply goes and what a failure restores.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Message;

import com.evralix.beans.UICallBack;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.ControlHand;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.gduclient.wifi.ConnectAPAction;
import com.evralix.gduclient.wifi.DisConnectAPAction;
import com.evralix.gduclient.wifi.GetWifiInfoAction;
import com.evralix.gduclient.wifi.ReStartWifiAction;
import com.evralix.gduclient.wifi.SetWifiChannelAction;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IControlSetBiz;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.YhLog;

public class ControlSetBiz {
    /**
     * Message codes for the Handler below; the shown callbacks post only OK or MODE_FAIL, and the
     * same two codes serve both hand and mode requests.
     */
    private final int OK=1;
    private final int MODE_FAIL=2;
    private final int CLOUND_OK=3;
    private final int CLOUND_FAILED_C1=4;
    /**
     * GlobalVariable.controlHand as it was when the latest hand request began; only the MODE_FAIL
     * hand branch reads it.
     */
    private ControlHand selectHand;
    private IControlSetBiz iControlSetBiz;
    /**
     * Holds the preMode of the latest setFlyMode call rather than the mode being sent.
     */
    private int flyMode;//当前设置飞行模式
    /**
     * Picks which pair of view callbacks a result reaches: flight-mode ones when true, hand ones
     * when false. Each request sets it.
     */
    private boolean isSetMode;//是否在设置飞行模式
    public ControlSetBiz(IControlSetBiz iControlSetBiz){
        this.iControlSetBiz=iControlSetBiz;
    }
    /**
     * GlobalVariable.controlHand is set before the server answers, so it already shows the new
     * hand while the request is pending. selectHand keeps the hand held before the request for the
     * failure path.
     */
    public void setAmerica(ControlHand controlHand){
        isSetMode = false;
        selectHand = GlobalVariable.controlHand;
        GduApplication.getSingleApp().controlServer.setControlHand(controlHand,sHandCallback);
        GlobalVariable.controlHand = ControlHand.HAND_AMERICA;
    }

    /**
     * Same steps as setAmerica, except that the global ends as HAND_CHINA until the reply arrives.
     */
    public void setChina(ControlHand controlHand){
        isSetMode = false;
        selectHand = GlobalVariable.controlHand;
        GduApplication.getSingleApp().controlServer.setControlHand(controlHand,sHandCallback);
        GlobalVariable.controlHand = ControlHand.HAND_CHINA;
    }

    /**
     * Same steps as setAmerica, except that the global ends as HAND_JAPAN until the reply arrives.
     */
    public void setJapan(ControlHand controlHand){
        isSetMode = false;
        selectHand = GlobalVariable.controlHand;
        GduApplication.getSingleApp().controlServer.setControlHand(controlHand, sHandCallback);
        GlobalVariable.controlHand = ControlHand.HAND_JAPAN;
    }

    /**
     * Speed mode (4 sport, 5 standard) to the drone; preMode is the mode that
     * GlobalVariable.DroneFlyMode takes back if the drone refuses.
     */
    public void setFlyMode(int mode, int preMode){
        // Set before sending so the Handler routes this reply to the flight-mode view callbacks;
        // flyMode is saved for the failure path.
        isSetMode = true;
        flyMode = preMode;
        GduApplication.getSingleApp().gduCommunication.changeFlyMode((byte) mode, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame gduFrame) {
                // Only code 0 counts as success; any other byte, such as 1, posts MODE_FAIL.
                // Posting moves the reply from the socket callback onto the Handler's thread.
                handler.sendEmptyMessage(code == 0 ? OK : MODE_FAIL);
            }
        });
    }

    public void setCloudCenter(boolean isNorth){
    }

    /**
     * This and the Wi-Fi methods below return at once; each action reports through the passed
     * ActionHandler, not through this class's Handler or view.
     */
    public void setRCChannel(int channel, ActionHandler actionHandler) {
        new SetWifiChannelAction(channel).execute(true, actionHandler);

    }

    public void matchRC(String ssid, String pwd, ActionHandler actionHandler) {
        new ConnectAPAction(ssid, pwd).execute(true, actionHandler);

    }

    public void disMatchRc(ActionHandler actionHandler) {
        new DisConnectAPAction("1").execute(true, actionHandler);

    }

    public void restartWifi(ActionHandler actionHandler) {
        new ReStartWifiAction().execute(true, actionHandler);

    }

    public void getNearWifis(ActionHandler actionHandler) {
        new GetWifiInfoAction().execute(true, actionHandler);
    }
    /**
     * Reply to the three set*Hand methods: code 0 posts OK and anything else posts MODE_FAIL,
     * which the Handler treats as a hand result while isSetMode is false.
     */
    private UICallBack sHandCallback=new UICallBack() {
        @Override
        public void cb(int code, Object obj) {
            YhLog.LogE("控制手code="+code);
            if (code==0){
                handler.sendEmptyMessage(OK);
            }else {
                handler.sendEmptyMessage(MODE_FAIL);
            }
        }
    };
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs
     * ControlSetBiz (Android throws if that thread has none), and view callbacks run there.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case OK:
                    // When iControlSetBiz is null neither branch runs, so an OK reply is dropped
                    // and a MODE_FAIL reply restores no global value.
                    if (iControlSetBiz!=null&&!isSetMode){
                        iControlSetBiz.setSuccess();
                    }else if (iControlSetBiz!=null&&isSetMode){
                        iControlSetBiz.setFlySuccess();
                    }
                    break;
                case MODE_FAIL:
                    if (iControlSetBiz!=null&&!isSetMode){
                        // On failure the global hand is set back to the one held before the
                        // request.
                        GlobalVariable.controlHand = selectHand;
                        iControlSetBiz.setFaile();
                    }else if (iControlSetBiz!=null&&isSetMode){
                        // Puts back the preMode saved by setFlyMode, narrowed to a byte.
                        GlobalVariable.DroneFlyMode=(byte)flyMode;
                        iControlSetBiz.setFlyFaile();
                    }
                    break;
                case CLOUND_OK:
                    iControlSetBiz.setCloudCenterSuccess();
                    break;
                case CLOUND_FAILED_C1:
                    iControlSetBiz.setCloudFaile(true);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, and the base Handler does
            // nothing there.
            return false;
        }
    });
}
