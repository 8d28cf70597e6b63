/*
 * Drives the zoom controls of the ByrdT 10x and 30x zoom gimbals. Zoom-view button presses become
 * zoom commands, and taps and drag boxes on the target view become auto-focus, zone-focus or
 * smart-track requests. Camera frames are parsed into a zoom value and 30x camera settings. The
 * views and the listener must be supplied through the setters before input or frames arrive,
 * because the callbacks use them without null checks. A Handler built in the constructor runs zoom
 * changes and zone-focus completions on the constructing thread's looper. mCurrentSelectType, set
 * by the 30x view's buttons, decides whether a finished box is focused or handed to the listener.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FocusMotion;
import com.evralix.drone.FocusType;
import com.evralix.drone.GimbalType;
import com.evralix.drone.ZoomMotion;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.CameraUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.RectUtil;
import com.evralix.util.logs.RonLog;
import com.evralix.views.SelectTargetView;
import com.evralix.views.camera.CameraFocusView;
import com.evralix.views.camera.CameraThirtyZoomView;
import com.evralix.views.camera.CameraZoomView;
import com.evralix.views.camera.ZoomCameraAnimation;

import java.util.ArrayList;
import java.util.List;

//10倍、30倍变焦控制

public class ByrdTZoomCameraHelper {

    private SelectTargetView mSelectTargetView;
    private CameraZoomView mCameraZoomView;
    private ZoomCameraAnimation mZoomCameraAnimation;
    public static final int SMART_TRACK_TYPE = 2;
    /**
     * Handler message code, kept apart from ZOOM (1) so handleMessage can tell the two posts
     * apart; the select-type values 2 and 3 are never sent as messages.
     */
    private static final int ZONE_FOCUS_FINISHED = 4;
    private static final int ZONE_FOCUS_TYPE = 3;
    private OnByrdTZoomCameraHelperListener mOnByrdTZoomCameraHelperListener;
    private CameraFocusView mTenfoldFocusView;
    private CameraThirtyZoomView mCameraThirtyZoomView;
    /**
     * Set to SMART_TRACK_TYPE or ZONE_FOCUS_TYPE by the 30x view's buttons; it starts at 0, which
     * matches neither, so a box drawn before any press goes to onZoneSelected.
     */
    private int mCurrentSelectType;
    private RectUtil mRectUtil;
    private Activity mActivity;
    private Handler mHandler;
    private DialogUtils dialogUtils;

    public ByrdTZoomCameraHelper(Activity mActivity) {
        this.mActivity = mActivity;
        mZoomCameraAnimation = new ZoomCameraAnimation(mActivity);
        mRectUtil = new RectUtil();
        dialogUtils = new DialogUtils(mActivity);
        initHandler();
    }

    public void showSelectTrackView(boolean isShow) {
        // The select view follows isShow on every gimbal. The zoom frame is shown only while
        // connected and the gimbal is one of the two ByrdT zoom types.
        mSelectTargetView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess &&
                ((GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom) || (GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom))) {
            mZoomCameraAnimation.showZoomFrame(isShow);
        } else {
            mZoomCameraAnimation.showZoomFrame(false);
        }
    }

    /**
     * Last zoom byte seen, -1 before the first frame; each new frame is compared against it so the
     * handler is messaged only on a change.
     */
    private int mCurrentZoom = -1;
    private static final int ZOOM = 1;

    public void initZoomListener(GduFrame frame) {
        if (frame == null || frame.frame_content == null) {
            return;
        }
        // Only frames whose first content byte equals this value carry the zoom level at index 3;
        // every other frame is dropped here.
        if(frame.frame_content[0] != (byte)0x0a){  //换帧数据
            return;
        }
        // The byte is signed, so raw values 128..255 arrive as negatives; they are stored and
        // deduplicated, but the handler does not report values below zero.
        byte zoom = frame.frame_content[3];
        if (mCurrentZoom == zoom)
            return;
        mCurrentZoom = zoom;
        // The message carries only the what code; the zoom value is read from mCurrentZoom when
        // the handler runs, so quick successive changes may all report the latest value.
        Message mesage = new Message();
        mesage.what = ZOOM;
        mHandler.sendMessage(mesage);
    }


    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ZOOM:
                        if (mCurrentZoom >= 0) {
                            ZoomMotion frameMotion = (ZoomMotion) msg.obj;
                            mOnByrdTZoomCameraHelperListener.onCameraZoom(frameMotion, mCurrentZoom);
                        }
                        break;
                    // Posted by the reply callback in zoneFocus, so the selection is switched off
                    // on the handler thread after the camera answers.
                    case ZONE_FOCUS_FINISHED:
                        //区域对焦完成,关闭框选
                        dealZoneSelected(false);
                        break;
                }
            }
        };
    }


    public void setOnByrdTZoomCameraHelperListener(OnByrdTZoomCameraHelperListener listener) {
        this.mOnByrdTZoomCameraHelperListener = listener;
    }

    public void setThirtyZoomView(CameraThirtyZoomView cameraThirtyZoomView) {
        this.mCameraThirtyZoomView = cameraThirtyZoomView;
        this.mCameraThirtyZoomView.setVisibility(View.VISIBLE);
        //设置点击智能追踪和区域对焦监听事件
        this.mCameraThirtyZoomView.setOnThirtyZoomViewListener(new CameraThirtyZoomView.OnThirtyZoomViewListener() {
            @Override
            public void onSmartTrackClick(boolean isEnable) {
                mCurrentSelectType = SMART_TRACK_TYPE;
                dealZoneSelected(isEnable);
            }

            @Override
            public void onZoneFocusClick(boolean isEnable) {
                //向云台发送区域对焦协议时的Toast
                dialogUtils.Toast(R.string.Zoom30x_Camera_zone_focus_tips);
                // The type is stored before dealZoneSelected so that onExpandFullScreen receives
                // it; zone focus always enables selection, whatever isEnable holds.
                mCurrentSelectType = ZONE_FOCUS_TYPE;
                dealZoneSelected(true);
            }
        });
    }

    /**
     * Turns drawing on the target view on or off and reports the same flag, with the current
     * select type, to the listener; the view stays visible in both branches.
     */
    private void dealZoneSelected(boolean isEnable) {
        if (isEnable) {
            mSelectTargetView.setVisibility(View.VISIBLE);
        } else {
            mSelectTargetView.setVisibility(View.VISIBLE);
        }
        mSelectTargetView.setTouchAble(isEnable);
        mOnByrdTZoomCameraHelperListener.onExpandFullScreen(isEnable, mCurrentSelectType);
    }

    public void setZoomView(CameraZoomView cameraZoomView) {
        this.mCameraZoomView = cameraZoomView;
        this.mCameraZoomView.setVisibility(View.VISIBLE);
        mCameraZoomView.showZoomText("T", "W");
        //变焦View的监听事件
        mCameraZoomView.setOnCameraZoomViewListener(new CameraZoomView.OnCameraZoomViewListener() {
            @Override
            public void onZoomUp() {
                RonLog.LogE("+++++++++++++++++++++");

                manualZoom(ZoomMotion.ADD_ZOOM);
            }

            @Override
            public void onZoomDown() {
                RonLog.LogE("----------------------");
                manualZoom(ZoomMotion.SUB_ZOOM);
            }

            @Override
            public void onZoomStop() {
                RonLog.LogE("onZoomStop======");
                manualZoom(ZoomMotion.STOP_ZOOM);
            }
        });
    }

    /**
     * Each press, release and stop goes out as its own command; the reply is ignored, with no
     * retry and no ordering check.
     */
    private void manualZoom(ZoomMotion motion) {
        GduApplication.getSingleApp().gduCommunication.zoom(motion, new SocketCallBack(){

            @Override
            public void callBack(byte code, GduFrame gduFrame) {

            }
        });
    }

    public void setTenfoldZoomView(CameraFocusView cameraFocusView) {
        this.mTenfoldFocusView = cameraFocusView;
    }

    /**
     * Gates drag boxes only; taps reach the click listener regardless. It starts false, so
     * onSelect does nothing until setSelectTargetViewEnable(true) is called.
     */
    private boolean isEnable = false;

    public void setSelectTargetViewEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public void setSelectView(SelectTargetView selectTargetView) {//选项
        this.mSelectTargetView = selectTargetView;
        this.mSelectTargetView.setOnSelectCallBack(new SelectTargetView.OnSelectCallBack() {
            @Override
            public void onSelect(Point point, Point point1) {
                if (!isEnable) {
                    return;
                }
                // Order is first x, second x, first y, second y; zoneFocus scales indexes 0-1 by
                // width and 2-3 by height, so this order must match.
                List<Short> list = new ArrayList<>();
                list.add((short) point.x);
                list.add((short) point1.x);
                list.add((short) point.y);
                list.add((short) point1.y);

                if (mCurrentSelectType == ZONE_FOCUS_TYPE) {//30倍云台(点击区域对焦按钮后)区域框选成功后进行区域对焦
                    // Drawing is switched off and the box cleared before the command is sent; the
                    // reply later posts ZONE_FOCUS_FINISHED, which calls dealZoneSelected(false).
                    mSelectTargetView.setVisibility(View.VISIBLE);
                    mSelectTargetView.setTouchAble(false);
                    mSelectTargetView.clearDraw();

                    zoneFocus(list);
                } else {//双击屏幕进行智能追踪
                    mOnByrdTZoomCameraHelperListener.onZoneSelected(list);
                }
            }
        });
        //设置单击监听
        this.mSelectTargetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//单击屏幕进行自动对焦
                RonLog.LogE("========mSelectTargetView onClick");
                // Index 0 is the last touch-down x and index 1 the y, in screen pixels.
                int[] ints = mSelectTargetView.getLastDownXY();
                // The 10x camera is told to auto-focus with no point, while the 30x camera gets a
                // zone around the tap; on any other gimbal a tap does nothing.
                if (GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom) {//10倍
                    byrdTZoomAutoFocus();  //对焦命令

                    mZoomCameraAnimation.AutoShowAtLocation();
                } else if (GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom) {//30倍
                    List<Short> list = new ArrayList<>();
                    // A 200-pixel square is centred on the tap. Near an edge, the values are
                    // clamped to the screen before scaling.
                    list.add((short) Math.max(0, ints[0] - 100));
                    // Example on a 1920x1080 screen with a tap at (50, 300): left max(0, -50) = 0,
                    // right 150, top 200, bottom 400.
                    list.add((short) Math.min(mRectUtil.getScreenWidth(), ints[0] + 100));
                    list.add((short) Math.max(0, ints[1] - 100));
                    list.add((short) Math.min(mRectUtil.getScreenHeight(), ints[1] + 100));
                    mZoomCameraAnimation.ManualshowAtLocation(ints[0], ints[1]);
                    zoneFocus(list);
                }
            }
        });
    }
    /**
     * Scales the pixel box to 0..255 per axis, one byte each. Continuing the tap example: 0,
     * 150*255/1920 = 19, 200*255/1080 = 47, 400*255/1080 = 94.
     */
    private void zoneFocus(List<Short> list) {//区域对焦(传左顶点和右底点）
        byte[] points = new byte[4];
        points[0] = (byte) getScaleX(list.get(0));
        points[1] = (byte) getScaleX(list.get(1));
        points[2] = (byte) getScaleY(list.get(2));
        points[3] = (byte) getScaleY(list.get(3));

        //res_camera 返回的结果
        GduApplication.getSingleApp().gduCommunication.zoneFocus(points, new SocketCallBack() {//区域对焦命令

            @Override
            public void callBack(byte res_camera, GduFrame gduFrame) {
                RonLog.LogD("test zoneFocus " + res_camera);
                Message message = new Message();
                message.what = ZONE_FOCUS_FINISHED;
                mHandler.sendMessage(message);
            }
        });
    }

    private void stopZoneFocus() {
        GduApplication.getSingleApp().gduCommunication.focus(FocusType.MANUAL_FOCUS, FocusMotion.STOP_FOCUS, new SocketCallBack() {
            @Override
            public void callBack(byte success, GduFrame repFrame) {

            }
        });
    }

    private void smartTrack(List<Short> list) {//智能追踪

        mOnByrdTZoomCameraHelperListener.onZoneSelected(list);
    }


    /**
     * Integer division truncates, e.g. 960*255/1920 = 127. A result above 127 becomes negative
     * after the byte cast but keeps its bits; the screen width must not be zero.
     */
    private int getScaleX(short value) {
        return value * 255 / mRectUtil.getScreenWidth();
    }

    private int getScaleY(short value) {
        return value * 255 / mRectUtil.getScreenHeight();
    }

    /**
     * Callbacks run on the handler thread for onCameraZoom and on the view's event thread for the
     * others.
     */
    public interface OnByrdTZoomCameraHelperListener {
        /**
         * 控制摄像头放大,缩小
         *
         * @param motion 变焦动作
         * @param direction 当前变焦值
         */
        void onCameraZoom(ZoomMotion motion, int direction);

        /**
         * 区域选择
         */
        void onZoneSelected(List<Short> list);

        /**
         * mCurrentSelectType is SMART_TRACK_TYPE, ZONE_FOCUS_TYPE, or 0 before any 30x button
         * press.
         */
        void onExpandFullScreen(boolean isEnable, int mCurrentSelectType);
    }

    /**
     * Null listener after this; pending handler messages are removed here so handleMessage does
     * not run with it.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mOnByrdTZoomCameraHelperListener = null;
        if (mCameraZoomView != null) {
            mCameraZoomView.onDestroy();
        }
        if (mTenfoldFocusView != null) {
            mTenfoldFocusView.onDestroy();
        }
    }

    private void byrdTZoomAutoFocus() {//十倍变焦相机自动对焦
        GduApplication.getSingleApp().gduCommunication.focus(FocusType.AUTO_FOCUS, null, new SocketCallBack() {

            @Override
            public void callBack(byte res_camera, GduFrame gduFrame) {
                Log.d("test","test code "+res_camera);
            }
        });
    }


    public void get30xCameraState(GduFrame frame) {
        //当前选中云台为30倍时
        if (GlobalVariable.gimbalType != GimbalType.ByrdT_30X_Zoom) {
            return;
        }
        // Two frame kinds are parsed: one carries bit-packed image settings in bytes 1-3, the
        // other carries resolution codes in bytes 1-2. A bit pattern with no branch leaves that
        // global unchanged.
        if (frame.frame_content[0] == (byte) 0x0d) {  //0x0d相机,查询命令
            //视频压缩质量
            if ((frame.frame_content[1] & 0xc0) == 0) {
                GlobalVariable.zoom30x_VideoCompressIndex = 0;
            } else if ((frame.frame_content[1] & 0xc0) == 0x40) {
                GlobalVariable.zoom30x_VideoCompressIndex = 1;
            }
            //抗频闪
            if ((frame.frame_content[1] & 0x30) == 0) {
                GlobalVariable.zoom30x_AntiFlickerIndex = 0;
            } else if ((frame.frame_content[1] & 0x30) == 0x10) {
                GlobalVariable.zoom30x_AntiFlickerIndex = 1;
            } else if ((frame.frame_content[1] & 0x30) == 0x20) {
                GlobalVariable.zoom30x_AntiFlickerIndex = 2;
            }
            //抗雾
            if ((frame.frame_content[2] & 0xc0) == 128) {
                GlobalVariable.zoom30x_AntiFogIndex = 0;
            } else if ((frame.frame_content[2] & 0xc0) == 0) {
                GlobalVariable.zoom30x_AntiFogIndex = 1;
            } else if ((frame.frame_content[2] & 0xc0) == 64) {
                GlobalVariable.zoom30x_AntiFogIndex = 1;
            }


            //视觉增强
            if ((frame.frame_content[1] & 0x0c) == 4) {
                GlobalVariable.zoom30x_ColorIndex = 0;
            } else if ((frame.frame_content[1] & 0x0c) == 8) {
                GlobalVariable.zoom30x_ColorIndex = 1;
            } else if ((frame.frame_content[1] & 0x0c) == 0) {
                GlobalVariable.zoom30x_ColorIndex = 2;
            }
            //曝光模式
            GlobalVariable.zoom30x_ExposureIndex = (frame.frame_content[2] & 0x0c) >>> 2;

            //曝光补偿
            GlobalVariable.zoom30x_ExposureIntensity = (frame.frame_content[3] & 0xff);
            Log.e("zhaijiang","zoom30x_ExposureIntensity-->"+GlobalVariable.zoom30x_ExposureIntensity);

            //抗抖动
            GlobalVariable.zoom30x_AntiShake = (frame.frame_content[2] & 0x30) >>> 4 == 1 ? true : false;

        } else if (frame.frame_content[0] == 0x0a) {//相机帧数据
            //视频分辨率
            GlobalVariable.zoom30x_RecordResolutionIndex = CameraUtil.getVideoSizePositionByIndex(mActivity, GlobalVariable.gimbalType, frame.frame_content[1]);
            //拍照分辨率
            byte tag = frame.frame_content[2];
            int photoSolution = 0;
            // Tag 3 gives index 1 and tag 7 gives index 2; any other tag falls back to 0.
            switch (tag) {
                case 3:
                    photoSolution = 1;
                    break;
                case 7:
                    photoSolution = 2;
                    break;
            }
            GlobalVariable.zoom30x_PhotoResolutionIndex = photoSolution;
        }
    }
}
