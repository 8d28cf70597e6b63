/*
 * Turns status frames from the drone into toast messages, posting the text to a caller-supplied
 * Handler with message code 99. The Handler's thread is left to show the text. The frame is read
 * only when control_state is 0, and byte 1 picks one of seven photo-mode labels.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.os.Handler;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.views.RonToast;

public class DroneFlyStateListenenrHelper {
    private RonToast toast;
    private int ToastWhat = 0;
    private Handler handler;


    public DroneFlyStateListenenrHelper(RonToast toast, Handler handler) {
        // Message code that the Handler must check for to recognise these toast strings.
        ToastWhat = 99;
        this.handler = handler;
        this.toast = toast;
    }

    private SocketCallBack gestureCallback = new SocketCallBack() {
        @Override
        public void callBack(byte control_state, GduFrame currGduFrame) {
            if (control_state == 0) {
                String msStr = null;
                // Masked to 0–255. Values 0–6 pick a label; any other value leaves msStr null and
                // posts nothing.
                int gestureState = currGduFrame.frame_content[1] & 0xFF;
                switch (gestureState) {
                    case 0:
                        msStr = GduApplication.getSingleApp().getString(R.string.Label_TakePhotoSuccess);
                        break;
                    case 1:
                        msStr = GduApplication.getSingleApp().getString(R.string.Label_ContinuePhoto);
                        break;
                    case 2:
                        msStr = GduApplication.getSingleApp().getString(R.string.Label_GesturePhoto);
                        break;
                    case 3:
                        msStr = GduApplication.getSingleApp().getString(R.string.Label_InstanlyPhoto);
                        break;
                    case 4:
                        msStr = GduApplication.getSingleApp().getString(R.string.Label_RevrsePhoto);
                        break;
                    case 5:
                        msStr = GduApplication.getSingleApp().getString(R.string.Label_VerticlePhoto);
                        break;
                    case 6:
                        msStr = GduApplication.getSingleApp().getString(R.string.Label_ChangePhoto);
                        break;
                }
                if (msStr != null) {
                    // Passes the text as the message obj, so the Handler reads it from msg.obj on
                    // its own thread.
                    handler.obtainMessage(ToastWhat, msStr).sendToTarget();
                }
            }
        }
    };
    private SocketCallBack verticalLandCallback = new SocketCallBack() {

        @Override
        public void callBack(byte control_state, GduFrame currGduFrame) {

        }
    };
    public SocketCallBack oneKeyFlyCallback = new SocketCallBack() {
        @Override
        public void callBack(byte control_state, GduFrame currGduFrame) {

        }
    };

    public void onDestory() {
        // Drops the Handler reference so this helper no longer holds it after the screen closes.
        handler = null;
    }
}
