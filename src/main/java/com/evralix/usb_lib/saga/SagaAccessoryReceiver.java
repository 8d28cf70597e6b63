/*
 * Relays the answer to a USB permission request: a granted result for the permission action calls
 * onConnDevice, and any other result for that action calls onPermissionDenied.
 */
package com.evralix.usb_lib.saga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

/**sagausb监听者，广播*/
public class SagaAccessoryReceiver extends BroadcastReceiver {
    /**
     * The permission PendingIntent and the receiver's IntentFilter are both built from this field,
     * so they always match.
     */
    public final String ACTION_USB_PERMISSION = "com.android.gdu.saga.USB_PERMISSION";


    public void setOnReceiverListener(OnReceiverListener onReceiverListener) {
        this.onReceiverListener = onReceiverListener;
    }

    private OnReceiverListener onReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing extra counts as denied.
        boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        if (action.equals(ACTION_USB_PERMISSION) && permission) {
            if (onReceiverListener != null) {

                onReceiverListener.onConnDevice();
            }
        } else if (action.equals(ACTION_USB_PERMISSION) && onReceiverListener != null) {
            onReceiverListener.onPermissionDenied();
        }

    }



    public interface OnReceiverListener{
        void onConnDevice();

        /** The user refused the permission; a later connect may ask again. */
        void onPermissionDenied();

        /**
         * Declared for disconnects, but onReceive never calls it.
         */
        void onDisConn();
    }
}
