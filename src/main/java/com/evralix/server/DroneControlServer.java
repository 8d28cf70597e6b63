/*
 * Reads and changes the remote controller's stick mode (the "control hand") and reports the result
 * through a UICallBack. getControlHand queries the controller only when connected over the RC USB
 * link, decoding byte 1 of the reply frame into a ControlHand. It stores that value in
 * GlobalVariable.controlHand before invoking the callback. For other connection types it derives
 * the mode from the connection state alone. setControlHand encodes the chosen mode with the same
 * byte mapping and echoes it back once the controller replies with state 0.
 */
package com.evralix.server;

import com.evralix.beans.UICallBack;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.ControlHand;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;

public class DroneControlServer {

    /**
     * The result arrives asynchronously from the socket callback on the USB path, but
     * synchronously on every other path; success is reported as cb code 0.
     */
    public void getControlHand(UICallBack callBack){
        if(GlobalVariable.connType==GlobalVariable.ConnType.MGP03_RC_USB){
            GduApplication.getSingleApp().gduCommunication.getRCSet(new SocketCallBack() {
                @Override
                public void callBack(byte state, GduFrame gduFrame) {
                    if(state==0){
                        // Mapping: 0x01 is America, 0x02 is Japan, 0x03 is China; any other byte,
                        // or a non-zero state, leaves GlobalVariable.controlHand as it was and
                        // never calls back.
                        switch (gduFrame.frame_content[1]){
                            case (byte)0x01:
                                GlobalVariable.controlHand = ControlHand.HAND_AMERICA;
                                callBack.cb(0,ControlHand.HAND_AMERICA);
                                break;
                            case (byte)0x02:
                                GlobalVariable.controlHand = ControlHand.HAND_JAPAN;
                                callBack.cb(0,ControlHand.HAND_JAPAN);
                                break;
                            case (byte)0x03:
                                GlobalVariable.controlHand = ControlHand.HAND_CHINA;
                                callBack.cb(0,ControlHand.HAND_CHINA);
                                break;
                        }
                    }
                }
            });
        }else {
            // Without the USB controller link no query is sent: a successful connection is taken
            // to mean America mode.
            if(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess){
                GlobalVariable.controlHand = ControlHand.HAND_AMERICA;
                callBack.cb(0,ControlHand.HAND_AMERICA);
          }else {
                // When not connected the mode is cleared to HAND_NONE and the callback is not
                // invoked.
                GlobalVariable.controlHand = ControlHand.HAND_NONE;
            }
        }
    }

    /**
     * Uses the same byte codes that getControlHand decodes; HAND_NONE matches no case, so nothing
     * is sent and the callback never fires. GlobalVariable.controlHand is not updated here.
     */
    public void setControlHand(ControlHand hand, UICallBack callBack){
        switch (hand){
            case HAND_AMERICA:
                GduApplication.getSingleApp().gduCommunication.setRCControlHand(new SocketCallBack() {
                    @Override
                    public void callBack(byte state, GduFrame gduFrame) {
                        // Only a zero state reports back, passing the requested hand rather than
                        // anything read from the reply frame.
                        if(state==0)callBack.cb(0,ControlHand.HAND_AMERICA);
                    }
                },(byte)0x01);
                break;
            case HAND_JAPAN:
                GduApplication.getSingleApp().gduCommunication.setRCControlHand(new SocketCallBack() {
                    @Override
                    public void callBack(byte state, GduFrame gduFrame) {
                        if(state==0)callBack.cb(0,ControlHand.HAND_JAPAN);
                    }
                },(byte)0x02);
                break;
            case HAND_CHINA:
                GduApplication.getSingleApp().gduCommunication.setRCControlHand(new SocketCallBack() {
                    @Override
                    public void callBack(byte state, GduFrame gduFrame) {
                        if(state==0)callBack.cb(0,ControlHand.HAND_CHINA);
                    }
                },(byte)0x03);
                break;
        }
    }
}
