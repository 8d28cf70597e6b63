/*
 * Sends infrared camera settings over the application singleton's gduCommunication link and
 * reports each result to an IByrdIrCameraSetBiz view. Each setter sends one command with a
 * SocketCallBack. The callback runs on the link's thread, so it turns the reply into a message
 * code and posts it to the handler. The handler then calls the matching success or failure method
 * on the thread that built this object. Clearing media also sets and resets the shared
 * GlobalVariable.isFormating flag around the delete.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IByrdIrCameraSetBiz;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.YhLog;

public class ByrdIrCameraSetBiz {

    /**
     * Message codes pair up as OK and FAILED per setting and are read only by the handler's
     * switch. Each value must stay unique, including the two auto-shutter codes declared further
     * down.
     */
    private final int CLEAR_OK = 1;
    private final int CLEAR_FAILE = 2;
    private final int RECORD_FREQUENCY_OK = 3;
    private final int RECORD_FREQUENCY_FAILED = 4;
    private final int PHOTO_STORE_OK = 5;
    private final int PHOTO_STORE_FAILED = 6;
    private final int VIDEO_STORE_OK = 7;
    private final int VIDEO_STORE_FAILED = 8;
    private final int MEASURE_AREA_OK = 9;
    private final int MEASURE_AREA_FAILED = 10;
    private final int MAIN_SWITCH_OK = 11;
    private final int MAIN_SWITCH_FAILED = 12;
    private final int POINT_INFO_OK = 13;
    private final int POINT_INFO_FAILED = 14;
    private final int OVERLAY_INFO_OK = 15;
    private final int OVERLAY_INFO_FAILED = 16;
    /**
     * Holds the last photo storage value sent. A type outside 0 to 3 leaves it unchanged, so the
     * previous value is sent again.
     */
    byte photoStore = 0;
    /**
     * Holds the last record frequency sent. It starts at 0 and keeps its value when
     * setRecordFrequency gets a position other than 0 or 1.
     */
    byte recordFrequency;
    private IByrdIrCameraSetBiz iCameraSetBiz;
    private Handler handler;
    private final int AutoShutterOpen_OK = 17;
    private final int AutoShutterOpen_Fail = 18;

    public ByrdIrCameraSetBiz(IByrdIrCameraSetBiz iCameraSetBiz) {
        this.iCameraSetBiz = iCameraSetBiz;
        // The Handler binds to the Looper of the constructing thread, so this object must be built
        // on a thread that has one, such as the main thread, or the constructor throws. Codes the
        // switch does not list are ignored.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case CLEAR_OK:
                        //清除成功
                        iCameraSetBiz.clearSuccess();
                        break;
                    case CLEAR_FAILE:
                        //清除失败
                        iCameraSetBiz.clearFaile();
                        break;
                    case RECORD_FREQUENCY_OK:
                        iCameraSetBiz.setRecordFrequencySuccess();
                        break;
                    case RECORD_FREQUENCY_FAILED:
                        iCameraSetBiz.setRecordFrequencyFailed();
                        break;
                    case PHOTO_STORE_OK:
                        iCameraSetBiz.setPhotoStoreSuccess();
                        break;
                    case PHOTO_STORE_FAILED:
                        iCameraSetBiz.setPhotoStoreFailed();
                        break;
                    case VIDEO_STORE_OK:
                        iCameraSetBiz.setVideoStoreSuccess();
                        break;
                    case VIDEO_STORE_FAILED:
                        iCameraSetBiz.setVideoStoreFailed();
                        break;
                    case MEASURE_AREA_OK:
                        iCameraSetBiz.setMeasureAreaSuccess();
                        break;
                    case MEASURE_AREA_FAILED:
                        iCameraSetBiz.setMeasureAreaFailed();
                        break;
                    case MAIN_SWITCH_OK:
                        iCameraSetBiz.setMainSwitchSuccess();
                        break;
                    case MAIN_SWITCH_FAILED:
                        iCameraSetBiz.setMainSwitchFailed();
                        break;
                    case POINT_INFO_OK:
                        iCameraSetBiz.setPointInfoSuccess();
                        break;
                    case POINT_INFO_FAILED:
                        iCameraSetBiz.setPointInfoFailed();
                        break;
                    case OVERLAY_INFO_OK:
                        iCameraSetBiz.setOverlayInfoSuccess();
                        break;
                    case OVERLAY_INFO_FAILED:
                        iCameraSetBiz.setOverlayInfoFailed();
                        break;
                    case AutoShutterOpen_OK:
                        iCameraSetBiz.setAutoShutterSwitch_openSucess();
                        break;
                    case AutoShutterOpen_Fail:
                        iCameraSetBiz.setAutoShutterSwitch_openFail();
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                // That method is not overridden here, so it does nothing.
                return false;
            }
        });

    }




    /**
     * Treats a state of 0 as success and any other state as failure. The reply frame is not read.
     */
    private SocketCallBack sVideoStoreCallback = new SocketCallBack() {
        @Override
        public void callBack(byte state, GduFrame frame) {
            if (state == 0) {
                handler.sendEmptyMessage(VIDEO_STORE_OK);
            } else {
                handler.sendEmptyMessage(VIDEO_STORE_FAILED);
            }
        }
    };


    SocketCallBack sRecordFrequencyCallback = new SocketCallBack() {
        @Override
        public void callBack(byte state, GduFrame rec_frame) {
            if (state == 0) {
                handler.obtainMessage(RECORD_FREQUENCY_OK).sendToTarget();
            } else {

                handler.obtainMessage(RECORD_FREQUENCY_FAILED).sendToTarget();
            }
        }
    };


    SocketCallBack sPhotoStoreCallback = new SocketCallBack() {
        @Override
        public void callBack(byte state, GduFrame rec_frame) {

            if (state == 0) {
                handler.obtainMessage(PHOTO_STORE_OK).sendToTarget();
            } else {

                handler.obtainMessage(PHOTO_STORE_FAILED).sendToTarget();
            }
        }
    };

    /**
     * Unlike the other callbacks, this one ignores state and judges success by the second content
     * byte of the reply frame. A null frame counts as failure.
     */
    SocketCallBack sMeasureAreaCallback = new SocketCallBack() {
        @Override
        public void callBack(byte state, GduFrame rec_frame) {
            if (rec_frame!=null && rec_frame.frame_content[1] == 0) {
                handler.obtainMessage(MEASURE_AREA_OK).sendToTarget();
            } else {

                handler.obtainMessage(MEASURE_AREA_FAILED).sendToTarget();
            }
        }
    };



    /**
     * 一键清除的回调
     */
    private SocketCallBack onKeyDelete = new SocketCallBack() {
        // Only logs the immediate reply to the clear command. The result shown to the user comes
        // from deleteAck.
        @Override
        public void callBack(byte state, GduFrame rec_frame) {
            YhLog.LogE("clear=" + state);
        }
    };


    /**
     * 删除完成(SDK执行完成)回调
     */
    private SocketCallBack deleteAck = new SocketCallBack() {
        @Override
        public void callBack(byte state, GduFrame rec_frame) {
            // Resets the formatting flag on both success and failure, so it is only true between
            // clearMediaData and the delete ack.
            GlobalVariable.isFormating = false;
            if (state == 0) {
                handler.sendEmptyMessage(CLEAR_OK);
            } else {
                handler.sendEmptyMessage(CLEAR_FAILE);
            }
        }
    };

    /**
     * 清理多媒体数据
     */
    public void clearMediaData() {

        // Set before the command goes out, so other code that reads GlobalVariable.isFormating
        // sees the clear as in progress at once.
        GlobalVariable.isFormating = true;
        // Sends the clear command and also registers deleteAck for the periodic ack with code 46.
        // The outcome is reported when that ack arrives, not when the clear command is answered.
        GduApplication.getSingleApp().gduCommunication.clearMedia(onKeyDelete);
        //删除完成的应答命令
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 46, deleteAck);

    }

    /**
     * 设置录video频率
     *
     * @param position
     */
    public void setRecordFrequency(int position) {
        // Only positions 0 and 1 change the field. For example, setRecordFrequency(1) followed by
        // setRecordFrequency(5) sends 1 both times.
        switch (position) {
            case 0:
                recordFrequency = 0;
                break;
            case 1:
                recordFrequency = 1;
                break;
        }
        GduApplication.getSingleApp().gduCommunication.setInfraredVideoFps(sRecordFrequencyCallback, recordFrequency);
    }


    public void setPhotoStore(int type) {
        // Maps types 0 to 3 straight to the byte. Any other type keeps the last stored photoStore,
        // which starts at 0.
        switch (type) {

            case 0:

                photoStore = 0;
                break;

            case 1:

                photoStore = 1;
                break;

            case 2:

                photoStore = 2;
                break;

            case 3:

                photoStore = 3;
                break;
        }
        GduApplication.getSingleApp().gduCommunication.setPicSaveType(sPhotoStoreCallback, photoStore);

    }


    public void setVideoStore(int type) {
        // A local that defaults to 0, so types 1 to 4 pass through and every other type, including
        // 0, sends 0. Unlike photoStore, no value carries over from an earlier call.
        byte videoStore = 0;
        switch (type) {

            case 1:
                videoStore = 1;
                break;

            case 2:
                videoStore = 2;
                break;

            case 3:
                videoStore = 3;
                break;

            case 4:
                videoStore = 4;
                break;
        }

        GduApplication.getSingleApp().gduCommunication.setVideoSaveType(sVideoStoreCallback, videoStore);
    }

    public void setMeasureArea(int type) {
        // Sends 1 only for type 1. Every other type sends 0.
        byte measureArea = 0;
        switch (type) {

            case 1:
                measureArea = 1;
                break;
            default:
                break;
        }

        GduApplication.getSingleApp().gduCommunication.setThermometryType(sMeasureAreaCallback, measureArea);
    }

    public void setMainSwitch( boolean isTurnOn) {
        // A new callback is created per call, so overlapping calls each post their own MAIN_SWITCH
        // result.
        GduApplication.getSingleApp().gduCommunication.setTempSwitch(new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame rec_frame) {
                if (state == 0) {
                    handler.sendEmptyMessage(MAIN_SWITCH_OK);
                } else {
                    handler.sendEmptyMessage(MAIN_SWITCH_FAILED);
                }
            }
        },isTurnOn);

    }



    /**
     * 设置中心点温度信息的开关
     * @param isOpen
     */
    public void setPointInfoSwitch(boolean isOpen){
        // Shares the setOverlay command with setOverlayInfoSwitch, which uses different byte
        // values. Here true sends 0x01 and false sends 0x00, and the result is reported through
        // the POINT_INFO codes.
        GduApplication.getSingleApp().gduCommunication.setOverlay(new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame rec_frame) {
                if (state == 0) {
                    handler.sendEmptyMessage(POINT_INFO_OK);
                } else {
                    handler.sendEmptyMessage(POINT_INFO_FAILED);
                }
            }
        }, isOpen?(byte)0x01:(byte)0x00);
        Log.d("zhaijiang","setPointInfoSwitch-->"+isOpen);

    }


    /**
     * 设置图文叠加的图片类型
     * @param isOpen
     */
    public void setOverlayInfoSwitch(boolean isOpen){
        // Uses the same setOverlay command as setPointInfoSwitch, but sends 0x03 for true and 0x02
        // for false. The result is reported through the OVERLAY_INFO codes, so the view can tell
        // the two switches apart.
        GduApplication.getSingleApp().gduCommunication.setOverlay(new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame rec_frame) {
                if (state == 0) {
                    handler.sendEmptyMessage(OVERLAY_INFO_OK);
                } else {
                    handler.sendEmptyMessage(OVERLAY_INFO_FAILED);
                }
            }
        }, isOpen?(byte)0x03:(byte)0x02);
        Log.d("zhaijiang","setOverlayInfoSwitch-->"+isOpen);

    }

    /**
     * 打开自动快门快关
     * @param isOpen
     */
    public void setAutoShutterOpen(boolean isOpen){

        // Success is either state 0 or, when the state is nonzero, a reply whose second content
        // byte is 0. The length check guards that read. For example, a state of 1 with content {x,
        // 0} still posts AutoShutterOpen_OK.
        GduApplication.getSingleApp().gduCommunication.setShutterAutoOnOff(new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame rec_frame) {

                if (state == 0) {
                    handler.sendEmptyMessage(AutoShutterOpen_OK);
                }
                else {

                    if(rec_frame != null && rec_frame.frame_content != null && rec_frame.frame_content.length > 1
                            && rec_frame.frame_content[1] == 0) {
                        handler.sendEmptyMessage(AutoShutterOpen_OK);
                        return;
                    }
                    handler.sendEmptyMessage(AutoShutterOpen_Fail);

                }
            }
        }, isOpen?(byte)0x01:(byte)0x00);

    }


}
