/*
 * Passes drone-setting results to an IDroneSetView through a Handler bound to the main looper, so
 * the view callbacks run on the UI thread whichever thread sent the message. droneSetBiz is
 * created in the constructor alongside the view reference.
 */
package com.evralix.mvp_presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evralix.mvp_biz.DroneSetBiz;
import com.evralix.mvp_view.iview.IDroneSetView;

public class DronSetPrensenter
{
    private IDroneSetView iDroneSetView;
    private DroneSetBiz droneSetBiz;

    /**
     * Message codes matched against msg.what in the handler below.
     */
    private final int WHAT_LIMITSET = 1;
    private final int WHAT_GETFLYSPEED = 2;
    private final int WHAT_GETVIDEORESOLUTION = 3;
    private final int WHAT_GETRETURNHEIGHTLIMIT = 4;

    //获取开关
    public final int LIMITTYPE_OPEN = 0x02;
    //获取参数
    public final int LIMITTYPE_ARGS = 0x03;

    /**
     * Codes 2, 3 and 4 send msg.obj, which must be an Integer or the cast throws, to the
     * fly-speed, video-resolution and return-height callbacks; WHAT_LIMITSET and unknown codes are
     * ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case WHAT_GETFLYSPEED:
                    iDroneSetView.onGetFlySpeed((Integer)msg.obj);
                    break;
                case WHAT_GETVIDEORESOLUTION:
                    iDroneSetView.onGetVideoResolution((Integer)msg.obj);
                    break;
                case WHAT_GETRETURNHEIGHTLIMIT:
                    iDroneSetView.onGetBackHeightLimit((Integer)msg.obj);
                    break;
            }
        }
    };

    public DronSetPrensenter(IDroneSetView iDroneSetView)
    {
        droneSetBiz = new DroneSetBiz();
        this.iDroneSetView = iDroneSetView;
    }

    public void getSetArgs()
    {

    }

    public boolean updateSet(byte type, int value)
    {
        return false;
    }

}
