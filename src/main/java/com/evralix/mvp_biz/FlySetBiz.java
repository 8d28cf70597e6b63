/*
 * Sends flight-limit settings (return height, height and distance limits, speed limits, the limit
 * switch) and a lock command over gduCommunication, reads the current limits back, and passes the
 * results to an IFlySetBiz view. Most setters share sBackHeightCallback and record setFlyType, so
 * the callback and the Handler can tell which view method a plain OK or failure belongs to.
 * setHeightLimit instead uses its own callback and tags success with arg1. Values travel in scaled
 * form, such as 2000+n*100. The read path divides by 100 and subtracts 20 before values reach the
 * view. setFlyType is one shared field, so overlapping requests overwrite each other's tag.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Message;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IFlySetBiz;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.DroneUtil;
import com.evralix.util.StringUtils;
import com.evralix.util.logs.YhLog;

public class FlySetBiz {
    /**
     * Handler message codes; the TYPE*, SWITCH_* and DESTROY values also serve as setFlyType tags.
     */
    private final int OK=1;
    private final int BACKFAILE=2;
    private final int HEUGHTFAILE=3;
    private final int DISTANCEFAILE=4;
    private final int TYPEBACK=5;
    private final int TYPEHEIGHT=6;
    private final int TYPEDISTANCE=7;
    private final int DESTROY=18;
    private final int BACKHEIGHT=8;
    private final int HEIGHTLIMIT=9;
    private final int DISTANCELIMIT=10;
    private final int GET_LIMIT_FAILE=11;
    private final int LIMITHEIGHTDISTANCE=12;
    private final int SWITCH_LIMIT=13;
    private final int SWITCH_ROCJER=16;
    private final int SWITCH_FAILE=17;
    /**
     * Tag of the latest request that uses sBackHeightCallback; success and failure routing in the
     * Handler both read it.
     */
    private int setFlyType;
    private IFlySetBiz iFlySetBiz;
    public FlySetBiz(IFlySetBiz iFlySetBiz){
        this.iFlySetBiz=iFlySetBiz;
    }
    public void setBackHeight(int height){
        // Sent as a short of 200+height*10, so height 5 goes out as 250.
        GduApplication.getSingleApp().gduCommunication.setDroneBackHeight((short)(200+height*10), sBackHeightCallback);
        setFlyType=TYPEBACK;
    }
    public void setHeightLimit(int height,int distance){
        setFlyType=TYPEHEIGHT;
        // Height 3 and distance 10 go out as 2300 and 3000. Success carries arg1=TYPEHEIGHT, so
        // the Handler reports setHeightLimitSuccess even if setFlyType changes meanwhile.
        GduApplication.getSingleApp().gduCommunication.setDroneLimitValue(2000+height*100, 2000+distance*100, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame gduFrame) {
                if (handler!=null){
                    YhLog.LogE("code="+code);
                    if (code==0){
                        handler.obtainMessage(OK,TYPEHEIGHT,0).sendToTarget();
                    }else {
                        handler.sendEmptyMessage(HEUGHTFAILE);
                    }
                }
            }
        });
    }
    public void setDistanceLimit(int distance,int isHeghtSwitch){
        // Distance 10 becomes 3000 before PDFakeDistance2RealDistance converts it. The second
        // argument goes out as the height in the same 2000+n*100 form.
        long finalDistance=DroneUtil.PDFakeDistance2RealDistance(2000+distance*100);
        GduApplication.getSingleApp().gduCommunication.setDroneLimitValue(2000+isHeghtSwitch*100, (int) finalDistance, sBackHeightCallback);
        setFlyType=TYPEDISTANCE;
    }
    public void setSpeedLimit(short horizontal_speed_limit,short vertical_speed_limit,
    short yaw_rate_limit){
        GduApplication.getSingleApp().gduCommunication.setSpeedLimit(horizontal_speed_limit, vertical_speed_limit, yaw_rate_limit, sBackHeightCallback);
        // Tagged TYPEDISTANCE, so a speed-limit reply reaches the view as setDistanceSuccess or
        // setDistanceFaile.
        setFlyType=TYPEDISTANCE;
    }
    public void getPlaneHeightDistance(){
        GduApplication.getSingleApp().gduCommunication.getDroneLimitArgs(sDroneLimitArgsCallback);
    }
    public void setHeightDistanceSwitch(boolean isOpen,int height,int distance){

        // No 2000 offset here: both values are only multiplied by 100, so height 30 goes out as
        // 3000.
        long finalDistance=DroneUtil.PDFakeDistance2RealDistance(distance*100);
        GduApplication.getSingleApp().gduCommunication.setDroneLimitValue(height*100, (int) finalDistance, sBackHeightCallback);
        setFlyType=SWITCH_LIMIT;
    }
    public void destroyPlane(){
        GduApplication.getSingleApp().gduCommunication.oneKeyLockDrone(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame gduFrame) {
                // Success is judged by the first content byte, not by code. Any non-zero byte
                // posts nothing, so the view hears no failure.
                if (gduFrame.frame_content[0]==0&&handler!=null){
                    handler.sendEmptyMessage(OK);
                    setFlyType=DESTROY;
                }
            }
        });
    }
    public void getHeightDistanceLimitState(){
    } private SocketCallBack sBackHeightCallback =new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame gduFrame) {
            if (handler!=null){
                YhLog.LogE("code="+code);
                if (code==0){
                    handler.sendEmptyMessage(OK);
                }else {
                    switch (setFlyType){
                        case TYPEBACK:
                            handler.sendEmptyMessage(BACKFAILE);
                            break;
                        case TYPEHEIGHT:
                            handler.sendEmptyMessage(HEUGHTFAILE);
                            break;
                        case TYPEDISTANCE:
                            handler.sendEmptyMessage(DISTANCEFAILE);
                            break;
                        default:
                            handler.sendEmptyMessage(SWITCH_FAILE);
                            break;
                    }
                }
            }
        }
    };
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case OK:
                    // Only setHeightLimit's OK sets arg1; OK messages sent with sendEmptyMessage
                    // carry arg1 0 and fall through to the setFlyType chain.
                    if (msg.arg1==TYPEHEIGHT){
                        iFlySetBiz.setHeightLimitSuccess();
                        break;
                    }
                    YhLog.LogE("setFlyType="+setFlyType);
                    if (setFlyType==TYPEBACK){
                        iFlySetBiz.setBackHeightSuccess();
                    }else if (setFlyType==TYPEHEIGHT){
                        iFlySetBiz.setHeightLimitSuccess();
                    }else if (setFlyType==TYPEDISTANCE){
                        iFlySetBiz.setDistanceSuccess();
                    }else if (setFlyType==SWITCH_LIMIT){
                        iFlySetBiz.changeSwitchStateSuccess(1);
                    }else if (setFlyType==SWITCH_ROCJER){
                        iFlySetBiz.changeSwitchStateSuccess(3);
                    }else if (setFlyType==DESTROY){
                        iFlySetBiz.destroySUccess();
                    }
                    break;
                case BACKFAILE:
                    iFlySetBiz.setBackHeightFaile();
                    break;
                case HEUGHTFAILE:
                    iFlySetBiz.setHeightLimitFaile();
                    break;
                case DISTANCEFAILE:
                    iFlySetBiz.setDistanceFaile();
                    break;
                case BACKHEIGHT:
                    // Limits arrive already divided by 100 and lose the 20 offset here, so a raw
                    // height of 2300 becomes 23 and then 3.
                    iFlySetBiz.getBackHeight((int)msg.obj-20);
                    break;
                case HEIGHTLIMIT:
                    iFlySetBiz.getHeightLimit((long)msg.obj-20);
                    break;
                case DISTANCELIMIT:
                    iFlySetBiz.getDistanceLimit((long)msg.obj-20);
                    break;
                case GET_LIMIT_FAILE:
                    iFlySetBiz.failedGetLimit();
                    break;
                case LIMITHEIGHTDISTANCE:
                    iFlySetBiz.getLimitHeightDistanceSwitch((boolean)msg.obj);
                    break;
                case SWITCH_FAILE:
                    // Only the two switch tags report; a SWITCH_FAILE under any other tag reaches
                    // no view method.
                    if (setFlyType==SWITCH_LIMIT){
                        iFlySetBiz.changeSwitchStateFaile(1);
                    }else if (setFlyType==SWITCH_ROCJER){
                        iFlySetBiz.changeSwitchStateFaile(3);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Reply to getPlaneHeightDistance, which reads the height limit from content offset 1 and the
     * distance limit from offset 5.
     */
    private SocketCallBack sDroneLimitArgsCallback=new SocketCallBack() {
        private long height;
        private long distance;
        @Override
        public void callBack(byte code, GduFrame gduFrame) {
            if (handler!=null){
                // Needs code 0 and more than four content bytes; otherwise the else branch reports
                // failure and posts fallback values.
                if (code==0&&gduFrame.frame_content.length>4){

                    // Integer division by 100: a raw 3000 gives 30, which the view shows as 10.
                    height= ByteUtilsLowBefore.byte2Int(gduFrame.frame_content,1)/100;

                    handler.obtainMessage(HEIGHTLIMIT,height).sendToTarget();

                    distance=ByteUtilsLowBefore.byte2Int(gduFrame.frame_content,5);
                    if (distance<1000000){
                        // Below 1000000 the real distance becomes a fake distance, then is divided
                        // by 100 and passed through StringUtils.BigDecimal with 0 as the second
                        // argument.
                        int fakeDistance=(int)StringUtils.BigDecimal(DroneUtil.PDRealDidstance2FakeDistance((int) distance)*1.0/100.0,0);
                        handler.obtainMessage(DISTANCELIMIT,(long)fakeDistance).sendToTarget();
                    }else if (distance==1000000){
                        int realDistance= DroneUtil.PDFakeDistance2RealDistance((int) distance);
                        // At exactly 1000000 the limits are sent again. distance/100-20 is 9980,
                        // so setDistanceLimit rebuilds 2000+9980*100=1000000, and a height of 30
                        // returns as 3000. This call also sets setFlyType to TYPEDISTANCE.
                        setDistanceLimit((int) (distance/100) - 20, (int) height - 20);
                        int shownDistance = (int) StringUtils.BigDecimal(((double) (int) distance*1.0)/100.0,0);
                        // 1000000/100 gives 10000, which the view shows as 9980 after the Handler
                        // subtracts 20.
                        handler.obtainMessage(DISTANCELIMIT,(long)shownDistance).sendToTarget();
                    }
                    // The view's switch state is false when the height is exactly 1000 or the
                    // distance exactly 2000000, and true otherwise.
                    if (height==1000||distance==2000000){
                        handler.obtainMessage(LIMITHEIGHTDISTANCE,false).sendToTarget();
                    }else {
                        handler.obtainMessage(LIMITHEIGHTDISTANCE,true).sendToTarget();
                    }
                }else {
                    handler.sendEmptyMessage(GET_LIMIT_FAILE);
                    // After GET_LIMIT_FAILE, fallback values 20 and 1000 are posted, which the
                    // view shows as 0 and 980.
                    handler.obtainMessage(HEIGHTLIMIT,(long) 20).sendToTarget();
                    handler.obtainMessage(DISTANCELIMIT,(long)1000).sendToTarget();
                }
            }
        }
    };
}
