package com.evralix.mvp_view;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.beans.MapControlEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.firmware.FirmwareUpgrade;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.DroneInfoUploadHelper;
import com.evralix.mvp_view.helper.GetDroneInfoHelper;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2SmartViewListener;
import com.evralix.mvp_view.helper.RealControlHelper.SmartFunctionsHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.RealControlHelper.UsbConnButNotConnDrone;
import com.evralix.mvp_view.helper.TxLiveHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iview.ISelectRouteTypeView;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.mvp_view.live.helper.ITXLive;
import com.evralix.mvp_view.live.view.LiveAudioView;
import com.evralix.mvp_view.live.view.LiveInfoView;
import com.evralix.mvp_view.live.view.LiveSetView;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnServer;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.dialog.BlackGeneralDialog;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.RonLog2File_w;
import com.evralix.util.logs.YhLog;
import com.evralix.views.ControlViewSmart;
import com.evralix.views.LeftControlMenuView;

import de.greenrobot.event.EventBus;

import me.lake.librestreaming.model.LiveType;

public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener, ISelectRouteTypeView {

    public static boolean isUnLocked;

    public static int tag = 1;

    public static TextView video;

    private FrameLayout mapContent;

    private View fl_controlViewSmart;
    /**
     * 智能模式操作面板
     */
    private ControlViewSmart leftPanelSmart, rightPanelSmart;

    private boolean isNeedShowPlane;

    private View bgNoPreViewData;
    private RelativeLayout bounced;

    private Context mContext;

    private LeftControlMenuView mLeftControlMenuView;

    private int mCurrentBouncedType;

    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * 视频时间显示
     */
    private TextView chronometer;
    /**
     * 直播控件
     */
    private LinearLayout mLiveInfoLayout;

    private LiveInfoView mLiveInfoView;
    private LiveSetView mLiveSetView;
    private LiveAudioView mLiveAudioView;
    private ILiveHelper mLiveHelper;

    private WifiConnServer wifiConnServer;
    /**
     * surfaceView 显示帮助类
     */
    private SurfaceViewHelper surfaceViewHelper;

    private SmartFunctionsHelper smartFunctionsHelper;
    /**
     * 智能模式左右操作面板事件
     */
    private O2SmartViewListener rightPanelSmartListener, leftPanelSmartListener;

    private TxLiveHelper txLiveHelper;

    private UsbConnButNotConnDrone usbConnButNotConnDrone;

    public Handler handler;
    private boolean isOpen;

    private String rtmpUrl;

    /**
     * 智能模式下的提示方式：弹框、toast、仅判断
     */
    private int Dialog_Type;
    private int Toast_Type;
    private int Enabled_Type;

    private void initLiveListener() {
        mLiveInfoView.setOnLiveInfoListener(new LiveInfoView.OnLiveInfoListener() {
            @Override
            public void onSetClick() {
                mLiveSetView.setVisible(true);
                mLiveSetView.setBackMusicList(liveType);
            }

            @Override
            public void onCancelClick() {
                stopLive();
            }

            @Override
            public void onReConnectClick() {
                // Each live action goes to the Tencent helper or the RTMP helper according to
                // liveType, and both paths must be kept in step.
                if (liveType == LiveType.TENCENT_LIVE) {
                    txLiveHelper.startScreenCapture(rtmpUrl);
                } else {
                    mLiveHelper.startConnectRtmp(true);
                }
            }
        });

        mLiveSetView.setOnLiveSetListener(new LiveSetView.OnLiveSetListener() {
            @Override
            public void onMicroClosed(boolean closed) {
                if (liveType == LiveType.TENCENT_LIVE) {
                    // The Tencent helper gets the closed flag as is; on the RTMP path, closing
                    // stops recording and the meter, and opening starts them.
                    txLiveHelper.setOpenMicro(closed);
                } else {
                    if (closed) {
                        mLiveHelper.stopRecord();
                        mLiveAudioView.closeMicrophone();
                    } else {
                        mLiveHelper.startRecord();
                        mLiveAudioView.openMicrophone();
                    }
                }
            }

            @Override
            public void onMusicClosed(boolean stop, String musicPath) {
                // Background music is only supported on the RTMP path; for Tencent live this
                // callback does nothing.
                if (liveType != LiveType.TENCENT_LIVE) {
                    if (!stop) {
                        YhLog.LogE("musicPath=" + musicPath + "    " + stop);
                        mLiveHelper.startMusic(musicPath);
                    } else {
                        mLiveHelper.stopMusic();
                    }
                }
            }

            @Override
            public void onStopLive() {
                stopLive();
            }
        });

        mLiveHelper.setOnLiveHelperListener(new ILiveHelper.OnLiveHelperListener() {
            @Override
            public void onLiveStarted() {
                mLiveInfoView.setLiveStatus(getString(R.string.Label_Living));
                // Values 17 to 21 passed to setLiveConnectType are the status codes LiveInfoView
                // shows for this callback.
                mLiveInfoView.setLiveConnectType(18);
                mLiveInfoView.startTime();
                mLiveSetView.setDefaultMusic(1, true);
            }

            @Override
            public void onLiveStopped() {
                isLiving = false;
            }

            @Override
            public void onConnectFailed() {
                mLiveInfoView.setLiveConnectType(17);
            }

            @Override
            public void onDisconnect() {
                mLiveInfoView.setLiveConnectType(19);
            }

            @Override
            public void onReconnect(boolean reStartSuccess) {
                if (reStartSuccess) {
                    mLiveInfoView.setLiveConnectType(20);
                } else {
                    mLiveInfoView.setLiveConnectType(21);
                }
            }

            @Override
            public void onLiveRateUpdate(int fps, int rate) {
                mLiveInfoView.setLiveFps(fps + "fps");
                // RTMP rate is divided by 1000 to show KB/s, e.g. 250000 shows as 250KB/s.
                mLiveInfoView.setLiveRate(rate / 1000 + "KB/s");
            }

            @Override
            public void onVolumeUpdate(int max) {
                mLiveAudioView.setMicrophoneSize(max);
            }

        });
        txLiveHelper.setTxLiveListener(new ITXLive() {
            @Override
            public void onTXLiveStarted() {
                mLiveInfoView.setLiveStatus(getString(R.string.Label_Living));
                mLiveInfoView.setLiveConnectType(18);
                mLiveInfoView.startTime();
                mLiveSetView.setDefaultMusic(0, false);
            }

            @Override
            public void onTXLiveStopped() {
                isLiving = false;
            }

            @Override
            public void onTXConnectFailed() {
                mLiveInfoView.setLiveConnectType(17);
            }

            @Override
            public void onTXDisconnect() {
                mLiveInfoView.setLiveConnectType(19);
            }

            @Override
            public void onTXLiveRateUpdate(int fps, int rate) {
                mLiveInfoView.setLiveFps(fps + "fps");
                // Tencent rate is divided by 8, e.g. 2400 shows as 300KB/s.
                mLiveInfoView.setLiveRate(rate / 8 + "KB/s");
            }

        });
    }

    private void stopLive() {
        // isLiving is cleared before the stream is stopped, so the back and settings checks stop
        // asking about live at once.
        isLiving = false;
        mLiveInfoView.stopTime();
        mLiveInfoView.reset();
        if (liveType == LiveType.TENCENT_LIVE) {
            txLiveHelper.stopScreenCapture();
        } else {
            mLiveHelper.stopLive();
        }
        mLiveInfoLayout.setVisibility(View.GONE);
        mLiveInfoView.setVisible(false);
    }

    /**
     * 显示或隐藏智能模式控制面板，小地图显示时一律隐藏
     *
     * @param hideSidePanels 是否隐藏左右面板
     * @param noSaleMap      为 true 时隐藏全部面板
     */
    public void showPanel(boolean hideSidePanels, boolean noSaleMap) {

        // The smart panels stay hidden whenever the map container is visible, unless the caller
        // already forces a full hide with noSaleMap; either way every panel goes GONE and the
        // method returns early.
        boolean isReenlarge = !noSaleMap && (mapContent != null && mapContent.getVisibility() == View.VISIBLE);
        if (noSaleMap || isReenlarge) {
            fl_controlViewSmart.setVisibility(View.GONE);
            rightPanelSmart.setVisibility(View.GONE);
            leftPanelSmart.setVisibility(View.GONE);//左侧面板
            rightPanelSmart.setVisibility(View.GONE);
            return;
        }

        if (hideSidePanels){
            fl_controlViewSmart.setVisibility(View.GONE);
            leftPanelSmart.setVisibility(View.GONE);//左侧面板
            rightPanelSmart.setVisibility(View.GONE);
        }else{
            // Both panel listeners are switched into smart mode before visibility is decided, so
            // they are in smart mode even when isNeedShowPlane keeps the panels hidden.
            leftPanelSmartListener.setIsSmartMode(true);
            rightPanelSmartListener.setIsSmartMode(true);
            if (!isNeedShowPlane) {
                fl_controlViewSmart.setVisibility(View.GONE);
                rightPanelSmart.setVisibility(View.GONE);
                leftPanelSmart.setVisibility(View.GONE);//左侧面板
            }
        }
    }

    private void bindMyService() {
        wifiConnServer = GduApplication.getSingleApp().wifiConnServer;
        setConnDroneState(false, true);
    }

    private byte ActivityLifeState;//用于判断是否开启视频流

    private void setConnDroneState(boolean isNew, boolean isFirstOerResume) {
        // Connection changes that arrive after the view is destroyed are ignored so no destroyed
        // view is touched.
        if (ViewHadDestory) {
            return;
        }

        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                // On disconnect the shared globals go back to their idle values (no picture index,
                // fly mode 1, self-check result 0) so that a later connection starts from a clean
                // state.
                EventBus.getDefault().post(new MapControlEvent((byte) 2));
                GlobalVariable.isIrKeepingPhotoChosen = false;
                GlobalVariable.ppsspsIndex = -1;
                GetDroneInfoHelper.igoneNum = 0;
                GlobalVariable.DroneFlyMode = 1;
                surfaceViewHelper.stopDecoder();
                mLeftControlMenuView.setPlaneCompassVisibility(false);
                setTitle(getString(R.string.DeviceNoConn));
                initValues(false);

                smartFunctionsHelper.clearALGUI();

                // A visible chronometer means recording is in progress; it is stopped, and the
                // end-video listener is notified when one is set.
                if (chronometer.getVisibility() == View.VISIBLE) {
                    onCheckedChangeListener.stopVideo();
                    if (onCheckedChangeListener.endVideoListener != null) {
                        onCheckedChangeListener.endVideoListener.operateTranscript(null, false, true);
                    }
                }
                GlobalVariable.CheckSelfResult = 0;
                OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
                break;
            case Conn_Sucess:
                stopConnAnim();
                usbConnButNotConnDrone = null;
                // Battery and last home state are set to -1 so the first report after connecting
                // is treated as new.
                GlobalVariable.power_drone = -1;
                GlobalVariable.lastHomeState = -1;
                DroneInfoUploadHelper.getInstance().initAndCheck(this);
                setTitle(getString(R.string.DeviceConn_USB));
                RonLog2File_w.getSingle().saveData("isNew:" + isNew + "," + ActivityLifeState);
                // The preview is started only for a new connection while the activity is in the
                // life state 2, which is the state the video stream is gated on; otherwise the
                // stream is not opened here.
                if (isNew && ActivityLifeState == 2) {
                    RonLog.LogE("接受到 开启 视频流 ===========================");
                    surfaceViewHelper.beginPreview();
                    // The video button is enabled and byrdTUI runs 3000 ms after the preview
                    // starts, not at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video.setEnabled(true);
                            byrdTUI();
                        }
                    }, 3000);
                }
                initValues(true);
                setVisibisiblePreView(0);
                bgNoPreViewData.setVisibility(View.GONE);
                // Only the MGP03 remote-controller USB link is told which UDP image port to use;
                // the callback only logs the result byte and the port.
                if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                    GduApplication.getSingleApp().gduCommunication.changeUSBConnIMGPORT((short) GlobalVariable.UDPSocketIMGPort, new SocketCallBack() {
                        @Override
                        public void callBack(byte b, GduFrame gduFrame) {
                            RonLog.LogE("修改USB图传端口----" + b + "," + GlobalVariable.UDPSocketIMGPort);
                        }
                    });
                }
                // Message 1204 is posted 2000 ms after a successful connection.
                handler.sendEmptyMessageDelayed(1204, 2000);
                if (smartFunctionsHelper != null) {
                    smartFunctionsHelper.recoverUIAndData();
                }
                // The forced-upgrade check runs last on connect; if an upgrade is required,
                // confirming the dialog closes this screen.
                forceUpgradeJudge();
                break;
            case Conn_MoreOne:
                stopConnAnim();
                showPanel(true, false);
                GlobalVariable.DroneFlyMode = 1;
                mLeftControlMenuView.setPlaneCompassVisibility(false);
                setTitle(getString(R.string.Label_ConnMore));
                bgNoPreViewData.setVisibility(View.GONE);
                setVisibisiblePreView(View.INVISIBLE);
                initValues(false);

                smartFunctionsHelper.clearALGUI();
                RonLog2File.getSingle().saveData("Conn_None");
                // With more than one device connected the recording is stopped, but unlike on
                // disconnect the end-video listener is not notified.
                if (chronometer.getVisibility() == View.VISIBLE) {
                    onCheckedChangeListener.stopVideo();
                }

                break;
        }
    }


    private void forceUpgradeJudge() {
        if (FirmwareUpgrade.getInstance(mContext).isForceUpgrade()) {
            dialogUtils.createDialogWithSingleBtn(false, getString(R.string.hint_upgrade), getString(R.string.hint_upgrade_content), getString(R.string.Lable_Confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogUtils.dismissDialog();
                    finish();
                }

            });
        }
    }

    private LiveType liveType;
    private boolean isLiving;


    /**
     * 弹框类型：1 起飞，2 录像，3 红外连拍，0 无
     */
    private void bouncedJudge() {
        // The checks run in a fixed order: infrared burst sets 3, recording then overrides it with
        // 2, and losing the connection overrides both with 0, so no stop command is sent to a
        // drone that is not connected.
        if (GlobalVariable.isIrKeepingPhotoTaking) {
            mCurrentBouncedType = 3;
        }
        if (GlobalVariable.isRecording) {
            mCurrentBouncedType = 2;
        }
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            mCurrentBouncedType = 0;
        }
        // Type 1 takes off and types 2 and 3 stop the running capture; 0 or any other value only
        // closes the prompt.
        switch (mCurrentBouncedType) {
            case 2:
                onCheckedChangeListener.stopVideo();
                break;
            case 1:
                takeOff();
                break;
            case 3:
                onCheckedChangeListener.stopPhoto();
                break;
        }
        bounced.setVisibility(View.GONE);
        // The type is always reset after handling, so a stale value cannot trigger the same action
        // on the next confirm.
        mCurrentBouncedType = 0;
    }

    public void onBack(View v) {
        switch (v.getId()) {
            case R.id.iv_zorroRealcontrol_back:

                // The back button is ignored while the electronic fence or route planning is open;
                // only route planning shows a toast about it.
                if (GlobalVariable.isOpenElectronicRail || GlobalVariable.isOpenFlightRoutePlan) {
                    if (GlobalVariable.isOpenFlightRoutePlan) {
                        GduApplication.getSingleApp().toast.showMsg(getString(R.string.flight_exit));
                    }
                } else {
                    QuitZorroRealControlActivity();
                }

                break;
            case R.id.iv_zorroRealcontrol_set:
                SkipPlaneSetActivity();
                break;
            case R.id.but_zorro_bounced_cancle:
                bounced.setVisibility(View.GONE);
                break;
            case R.id.but_take_off:
                bouncedJudge();
                break;
        }
    }

    private void SkipPlaneSetActivity() {
        // The camera-state check and the live check both come before the smart-mode check, so a
        // busy camera or a running live stream blocks leaving or opening settings first.
        if (onCheckedChangeListener.checkCurCameraStateAvailable()) {
            return;
        }
        if (isLiving) {
            liveJudge();
            return;
        }
        if (!isOpen) {
            // Opening settings is blocked while a smart mode is active; recording (tag 3) or an
            // infrared burst first asks to stop and save, and opening settings also stops the
            // preview and disables the video button.
            if (JudgeSmartMode(Dialog_Type)) {
                if (3 == tag) {
                    mCurrentBouncedType = 2;
                    reminderBounced(getString(R.string.Label_stopRecordAndSave));
                } else if (GlobalVariable.isIrKeepingPhotoTaking) {
                    mCurrentBouncedType = 3;
                    reminderBounced(getString(R.string.Label_stopTakePhotosAndSave));
                } else {
                    Intent intent = new Intent(this, PlaneSetActivity.class);
                    intent.putExtra(PlaneSetActivity.TAG, 1);
                    startActivityForResult(intent, 20);
                    overridePendingTransition(R.anim.set_activity_in, R.anim.set_activity_out);
                    surfaceViewHelper.stopPreview();
                    video.setEnabled(false);
                }
                // isOpen is a debounce: it is set when the smart-mode check passes, and the
                // delayed runnable clears it after 1000 ms, so repeated taps within that time are
                // ignored.
                isOpen = true;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isOpen = false;
                }
            }, 1000);

        }
    }

    /**
     * 退出飞控界面
     */
    private void QuitZorroRealControlActivity() {
        if (onCheckedChangeListener.checkCurCameraStateAvailable()) {
            return;
        }
        if (isLiving) {
            liveJudge();
            return;
        }
        smartModeJudge();
    }

    private void smartModeJudge() {
        if (JudgeSmartMode(Dialog_Type)) {
            if (3 == tag) {
                // Here the infrared-burst prompt also requires a live connection, unlike in
                // SkipPlaneSetActivity.
                reminderBounced(getString(R.string.Label_stopRecordAndSave));
            } else if (GlobalVariable.isIrKeepingPhotoTaking && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                reminderBounced(getString(R.string.Label_stopTakePhotosAndSave));
            } else {
                // The static flags are cleared before finish so the next instance does not start
                // in the unlocked or map-switched state.
                isUnLocked = false;
                UavStaticVar.isSwitchMap = false;
                finish();
            }
        }

    }


    private void liveJudge() {
        dialogUtils.createDialogWithSingleBtn(getString(R.string.Label_Live_tip), getString(R.string.Label_Live_Quit_tip), getString(R.string.Label_Sure));
    }


    /**
     * 设置 toast和 dialog 信息（智能模式下）
     * @param typeFlag 提示方式
     * @return 不在智能模式时返回 true
     */
    public boolean JudgeSmartMode(int typeFlag) {
        // Returns true, meaning nothing blocks the action, when no smart algorithm is active or
        // the algorithm is not one of the listed cases; each listed mode returns false after
        // showing the prompt that matches typeFlag.
        if (GlobalVariable.algorithmType == null )
            return true;

        switch (GlobalVariable.algorithmType) {
            case Surrond_GPS:
                // Dialog_Type, Toast_Type and Enabled_Type are compared by value, so if two of
                // them hold the same value the first matching branch wins.
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopFixedPointAround));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_FixedPointAround_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            case Gesture:
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopGesture));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_gesture_photo_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            case Track_VIDEO:
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopFollowSnap));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Follow_Snap_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            case Surrond_IMG:
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopSmartAround));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_Around_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            case Vertical_pull:
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopVerticalTensile));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_VerticalTensile_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            case Inverted_Photo:
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopInvertedAutodyne));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_InvertedAutodyne_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            default:
                break;
        }
        return true;
    }

    private void initDialog(String content) {

        BlackGeneralDialog dialog = new BlackGeneralDialog(ZorroRealControlActivity.this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {

            }

            @Override
            public void negativeOnClick() {

            }
        };
        dialog.setOnlyButton();
        dialog.setTitleText(getString(R.string.Label_hint));
        dialog.setPositiveButtonText(R.string.Label_IKnow);
        dialog.setContentGravity(Gravity.LEFT);
        dialog.setContentText(content);
        dialog.show();
    }
}
