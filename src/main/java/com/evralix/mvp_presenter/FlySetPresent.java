/*
 * Translates fly-setting requests from the view into FlySetBiz calls and relays FlySetBiz's
 * answers back to IFlySetView. The presenter passes itself to FlySetBiz as the IFlySetBiz
 * callback, so every result comes back through the overrides below, each forwarding one-to-one to
 * a view method. Request methods return nothing, and the view is updated only when one of those
 * overrides is called.
 */
package com.evralix.mvp_presenter;

import com.evralix.mvp_biz.FlySetBiz;
import com.evralix.mvp_view.iview.IFlySetBiz;
import com.evralix.mvp_view.iview.IFlySetView;

public class FlySetPresent implements IFlySetBiz
{

    private IFlySetView iFlySetView;
    private final FlySetBiz flySetBiz;


    public FlySetPresent(IFlySetView iFlySetView)
    {
        // The view is assigned before FlySetBiz receives this, so any callback made during or
        // after that construction already has a view to forward to.
        this.iFlySetView = iFlySetView;
        flySetBiz = new FlySetBiz(this);
    }

    /**
     * whichOne picks the setting: 0x01 sets the return height and ignores distance, 0x02 and 0x03
     * pass both values, 0x04 sets speed, and any other value does nothing. For example,
     * setFly(120, 0x02, 500) calls setHeightLimit(120, 500).
     */
    public void setFly(int height, int whichOne, int distance)
    {
        switch (whichOne)
        {
            case 0x01:
                flySetBiz.setBackHeight(height);
                break;
            case 0x02:
                flySetBiz.setHeightLimit(height, distance);
                break;
            case 0x03:
                flySetBiz.setDistanceLimit(height, distance);
                break;
            case 0x04:
                // height carries the speed bar's value, sent as the horizontal limit; vertical and
                // yaw stay 200. distance is ignored.
                flySetBiz.setSpeedLimit((short) height, (short) 200, (short) 200);
                break;
        }
    }

    public void showInitState(){
        // Only starts the read; the values come back later through getBackHeight, getHeightLimit,
        // getDistanceLimit or failedGetLimit.
        flySetBiz.getPlaneHeightDistance();
    }

    public void getSwitchLimit(){
        flySetBiz.getHeightDistanceLimitState();
    }

    public void switchLimitHeightDistance(boolean isOpen,int height, int distance){
        // The height and distance are passed along with the on or off flag, and the outcome
        // returns through changeSwitchStateSuccess or changeSwitchStateFaile.
        flySetBiz.setHeightDistanceSwitch(isOpen,height,distance);
    }

    public void onkeyDestroy(){
        flySetBiz.destroyPlane();
    }


    @Override
    public void setBackHeightSuccess()
    {
        iFlySetView.changeBackHeightSuccess();
    }

    @Override
    public void setBackHeightFaile()
    {
        iFlySetView.changeBackHeightFaile();
    }

    @Override
    public void setHeightLimitSuccess()
    {
        iFlySetView.changeHeightLimitSuccess();
    }

    @Override
    public void setHeightLimitFaile()
    {
        iFlySetView.changeHeightLimitFalie();
    }

    @Override
    public void setDistanceSuccess()
    {
        iFlySetView.changeDistanceLimitSuccess();
    }

    @Override
    public void setDistanceFaile()
    {
        iFlySetView.changeDistanceLimitFaile();
    }

    @Override
    public void destroySUccess()
    {
        iFlySetView.destroyPlaneSuccess();
    }

    @Override
    public void destroyFaile()
    {
        iFlySetView.destroyPlaneFaile();
    }

    /**
     * Each read result is passed through unchanged; the limit values stay long all the way to the
     * view.
     */
    @Override
    public void getBackHeight(int value)
    {
        iFlySetView.hasGetBackHeight(value);
    }

    @Override
    public void getHeightLimit(long value)
    {
        iFlySetView.hasGetHeightLimit(value);
    }

    @Override
    public void getDistanceLimit(long value)
    {
        iFlySetView.hasGetDistanceLimit(value);
    }

    @Override
    public void failedGetLimit()
    {
        iFlySetView.hasNotGetLimit();
    }

    @Override
    public void getLimitHeightDistanceSwitch(boolean isOpen)
    {
        iFlySetView.hasGetSwitch(isOpen);
    }

    /**
     * The type code is forwarded unchanged, so the view can tell which switch change failed or
     * succeeded.
     */
    @Override
    public void changeSwitchStateFaile(int type)
    {
        iFlySetView.switchFaile(type);
    }

    @Override
    public void changeSwitchStateSuccess(int type)
    {
        iFlySetView.switchSuccess(type);
    }
}
