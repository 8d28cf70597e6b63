/*
 * Reacts to USB broadcasts, and only the accessory-detached event does any work. When the detached
 * accessory equals the one held by the ZOUsbAccessor singleton, that connection is closed. Every
 * action is logged, while permission and attach broadcasts are otherwise ignored.
 */
package com.evralix.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.evralix.util.logs.RonLog;

public class ZOBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("ZOBroadcastReceiver===", action);
        if ("com.gdutech.action.USB_PERMISSION".equals(action)) {
            // permission results are not handled here
        } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
            RonLog.LogE("ACTION_USB_ACCESSORY_DETACHED");
            UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
            // The null check covers broadcasts without the accessory extra. The equality test
            // means that unplugging some other accessory leaves the current connection open.
            if (accessory != null && accessory.equals(ZOUsbAccessor.getInstance().mUsbAccessory)) {
                ZOUsbAccessor.getInstance().closeAccessory();
            }
        } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
            // nothing to do on attach
        }
    }
}
