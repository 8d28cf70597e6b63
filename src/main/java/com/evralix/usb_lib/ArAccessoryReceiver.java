/*
 * Starts ArAccessoryService when an accessory is attached. On battery-change broadcasts it checks
 * twice, after 1 and 2 seconds, whether the phone charges over USB with an accessory present, and
 * then starts the same service. The handler reads the context and intent stored by the latest
 * onReceive, so a delayed check uses the newest broadcast rather than the one that scheduled it.
 */
package com.evralix.usb_lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.application.GduApplication;

public class ArAccessoryReceiver extends BroadcastReceiver {

    private MyHandler myHandler = new MyHandler();
    private Context context;
    private Intent intent;


    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        this.intent = intent;


        String action = intent.getAction();

        // Detach needs no action here.
        if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
            //拔出时不做处理
        } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
            Intent intentService = new Intent(context, ArAccessoryService.class);
            intentService.setAction("com.evralix.usb_lib.ArAccessoryService");
            context.startService(intentService);
        } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

            // Two checks with the same what value, 100, give the charging state time to settle
            // before the accessory list is read.
            myHandler.sendEmptyMessageDelayed(100,1000);
            myHandler.sendEmptyMessageDelayed(100,2000);
        }
    }

    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // EXTRA_PLUGGED defaults to -1 when absent, which matches neither the USB case nor 0.
            int state = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            boolean usbCharge = (state == BatteryManager.BATTERY_PLUGGED_USB);
            if (usbCharge) {//延时后检测充电状态再挂载

                //查找是否存在USB
                UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                UsbAccessory[] accessories = mUsbManager.getAccessoryList();

                if (null != accessories && accessories.length != 0) {
                    Log.e("ArAccessoryReceiver",   "Accessory Found!!!");
                    showToast("Accessory USB 44444?=!Accessory:" + accessories.length);
                    //驱动器插上 ,开始后台服务
                    Intent intentService = new Intent(context, ArAccessoryService.class);
                    intentService.setAction("com.evralix.usb_lib.ArAccessoryService");
                    context.startService(intentService);
                } else {
                    Log.e("ArAccessoryReceiver",   "No Accessory Found!!!");
                    showToast("Accessory USB 44444?=！No Accessory Found");
                }


            } else if (state == 0) {
                showToast("Accessory USB 4444 isOUT");
            }
        }
    }

    public void showToast(String str) {

        // Toasts appear only when UavStaticVar.isOpenTextEnvironment is on, and use the
        // application context.
        if (UavStaticVar.isOpenTextEnvironment) {
            Toast toast = Toast.makeText(GduApplication.context, str, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

}
