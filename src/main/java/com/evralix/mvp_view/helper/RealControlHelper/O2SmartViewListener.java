/*
 * Turns presses on one on-screen smart stick into fixed channel values in an O2ControlHelper. The
 * constructor starts a thread that every 200 ms checks the press state set by onPress and
 * onPressUp. While a press lasts, it writes the value for the pressed direction. After release in
 * smart mode, it writes 1500 to this stick's two channels. The left stick drives throttle and
 * rotate; the right stick drives x and y.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import com.evralix._enum.PressLocation;
import com.evralix.config.GlobalVariable;
import com.evralix.views.ControlViewSmart;

public class O2SmartViewListener implements ControlViewSmart.OnSmartControlListener {
    private Thread thread;
    private boolean onStart;
    private boolean isSmartMode;
    private boolean isLeft;
    private O2ControlHelper o2ControlHelper;
    private short beginValue=0;
    /**
     * Passed to updateValue for channels this stick does not drive, so the other stick's values
     * are kept.
     */
    private final short NoValue=-1;
    private short pressWeek;
    private boolean onPress;
    private PressLocation pressLocation=PressLocation.NONE;
    private short deep;

    /**
     * Each pass writes only the channel for the current direction. Example: a right stick pressed
     * TOP with satellite_drone 40 writes y=1750, and with satellite_drone above 50 it writes 1675.
     */
    private  Runnable runnable=new Runnable() {
        @Override
        public void run() {
            try {
                while (onStart){
                    if(onPress){
                        pressWeek=20;
                        switch (pressLocation){
                            case LEFT:
                                if(isLeft){
                                    // On the left stick the satellite count changes only TOP
                                    // (throttle 1600 above 50, else 1650); LEFT, BOTTOM and RIGHT
                                    // write the same value in both branches.
                                    if(GlobalVariable.satellite_drone>50){
                                        o2ControlHelper.updateValue(NoValue, (short) 1300,NoValue,NoValue);
                                    }else{
                                        o2ControlHelper.updateValue(NoValue, (short) 1300,NoValue, NoValue);
                                    }
                                }else{
                                    if(GlobalVariable.satellite_drone>50){
                                        o2ControlHelper.updateValue(NoValue,NoValue, (short) 1325, NoValue);
                                    }else {
                                        o2ControlHelper.updateValue(NoValue,NoValue, (short) 1250, NoValue);
                                    }
                                }
                                break;
                            case BOTTOM:
                                if(isLeft){
                                    if(GlobalVariable.satellite_drone>50){
                                        o2ControlHelper.updateValue((short) 1350,NoValue,NoValue,NoValue);
                                    }else{
                                        o2ControlHelper.updateValue((short) 1350,NoValue,NoValue, NoValue);
                                    }
                                }else{
                                    if(GlobalVariable.satellite_drone>50){
                                        o2ControlHelper.updateValue(NoValue,NoValue,NoValue, (short) 1325);
                                    }else {
                                        o2ControlHelper.updateValue(NoValue,NoValue,NoValue, (short) 1250);
                                    }
                                }
                                break;
                            case TOP:
                                if(isLeft){
                                    if(GlobalVariable.satellite_drone>50){
                                        o2ControlHelper.updateValue((short) 1600,NoValue,NoValue,NoValue);
                                    }else{
                                        o2ControlHelper.updateValue((short) 1650,NoValue,NoValue, NoValue);
                                    }
                                }else{
                                    if(GlobalVariable.satellite_drone>50){
                                        o2ControlHelper.updateValue(NoValue,NoValue,NoValue, (short) 1675);
                                    }else {
                                        o2ControlHelper.updateValue(NoValue,NoValue,NoValue, (short) 1750);
                                    }
                                }
                                break;
                            case RIGHT:
                                if(isLeft){
                                    if(GlobalVariable.satellite_drone>50){
                                        o2ControlHelper.updateValue(NoValue,(short) 1700,NoValue,NoValue);
                                    }else{
                                        o2ControlHelper.updateValue(NoValue,(short) 1700,NoValue,NoValue);
                                    }
                                }else{
                                    if(GlobalVariable.satellite_drone>50){
                                        o2ControlHelper.updateValue(NoValue,NoValue,(short) 1675,NoValue);
                                    }else {
                                        o2ControlHelper.updateValue(NoValue,NoValue,(short) 1750,NoValue);
                                    }
                                }
                                break;
                        }
                    }else if(isSmartMode){
                        if(isLeft){
                            o2ControlHelper.updateValue((short) 1500, (short) 1500,NoValue,NoValue);
                        }else{
                            o2ControlHelper.updateValue(NoValue,NoValue, (short) 1500, (short) 1500);
                        }
                    }
                    // The 200 ms period bounds how fast a press or release reaches the helper; the
                    // helper itself sends every 100 ms.
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts the polling thread at once, so each instance owns a running thread until onDestory.
     */
    public O2SmartViewListener(O2ControlHelper helper,boolean isLeft){
       o2ControlHelper=helper;
       this.isLeft=isLeft;
       onStart=true;
       thread=new Thread(runnable);
       thread.start();
    }

    public void setIsSmartMode(boolean isSmartMode) {
        this.isSmartMode = isSmartMode;
    }

    @Override
    public void onPress(PressLocation location) {
        // Records the direction and marks the stick pressed; the polling thread applies it on its
        // next pass.
        pressWeek=1;
        pressLocation=location;
        onPress=true;
    }

    @Override
    public void onPressUp() {
        // The release is acted on by the polling thread: in smart mode it writes 1500 on its next
        // pass.
        onPress=false;
    }

    /**页面销毁*/
    public void onDestory(){
        // Clears the loop flag and interrupts the sleep, so the thread exits without another pass.
        onStart=false;
        thread.interrupt();
    }

}
