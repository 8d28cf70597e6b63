/*
 * Shows a dialog with four test buttons and a cancel button that drive the holder angle through
 * GduApplication's gduCommunication. The first three buttons each send one fixed angle of -20, -30
 * or -40 with no callback. The fourth starts a background thread that sends -20, -30, -40 and -90
 * ten seconds apart, logging each reply through socketCallBack, and then closes the dialog. The
 * click handler uses the dialog field, so showDialog must run before any click.
 */
package com.evralix.test;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;

public class TestDialog {
    public void showDialog(Context context){
        // Returns early while a dialog is visible, so repeated calls don't stack dialogs; a closed
        // one is replaced by a new instance.
        if (dialog != null && dialog.isShowing()){
            return;
        }
        dialog = new Dialog(context, R.style.myDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_test,null);

        Button btn_01 = v.findViewById(R.id.btn_01);
        Button btn_02 = v.findViewById(R.id.btn_02);
        Button btn_03 = v.findViewById(R.id.btn_03);
        Button btn_04 = v.findViewById(R.id.btn_04);
        Button btn_cancel = v.findViewById(R.id.btn_dialog_cancel);

        btn_01.setOnClickListener(onClickListener);
        btn_02.setOnClickListener(onClickListener);
        btn_03.setOnClickListener(onClickListener);
        btn_04.setOnClickListener(onClickListener);
        btn_cancel.setOnClickListener(onClickListener);

        // Touches outside the window do not close the dialog, so the buttons are the intended way
        // out.
        dialog.setCanceledOnTouchOutside(false);


        dialog.setContentView(v);
        dialog.show();
    }
    private Dialog dialog;
    /**
     * Holds the thread running the stepped angle sequence, so that a later press can interrupt the
     * earlier run.
     */
    private Thread checkHolderThread;
    private SocketCallBack socketCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte result, GduFrame gduFrame) {
            RonLog.LogE("收到云台调节反馈Result:" + result);
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_01:
                    GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte)-20, null);
                    break;
                case R.id.btn_02:
                    GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte)-30, null);
                    break;
                case R.id.btn_03:
                    GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte)-40, null);
                    break;
                case R.id.btn_04:

                    // An interrupted run stops at its next sleep, so two sequences never keep
                    // sending angles side by side.
                    if (checkHolderThread != null && checkHolderThread.isAlive()){
                        checkHolderThread.interrupt();
                    }
                    checkHolderThread = new Thread(checkHolderRun);
                    checkHolderThread.start();

                    // The dialog closes at once, while the started thread keeps sending angles
                    // after it is gone.
                    dialog.cancel();
                    break;
                case R.id.btn_dialog_cancel:
                    dialog.cancel();
                    break;
            }
        }
    };

    private Runnable checkHolderRun = new Runnable() {
        @Override
        public void run() {
            GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte)-20, socketCallBack);
            try {
                // Pauses ten seconds between angles; an interrupt ends the run without sending the
                // remaining angles.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte)-30, socketCallBack);
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte)-40, socketCallBack);
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            // The last step has no pause after it, so the thread ends right after sending -90.
            GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte)-90, socketCallBack);



        }
    };
}
