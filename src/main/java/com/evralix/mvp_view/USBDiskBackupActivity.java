/*
 * Shows the progress of a backup to a USB disk, driven by repeating 0x94 frames from the device
 * link. usbBackupCallback decodes each frame into fields, then posts a message to the main-thread
 * handler. The handler redraws the bar, texts and a looping file animation, or shows an error or
 * completion dialog whose button finishes the screen. A static reference to the live instance and
 * a static pending error code let checkAndStartActivity open or raise the screen and hand it an
 * error that initViews shows once. The cancel button asks the device to stop, and losing the
 * connection closes the screen.
 */
package com.evralix.mvp_view;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.event.EventConnState;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;

/**
 * for U盘备份
 *
 */
public class USBDiskBackupActivity extends BaseActivity {

    /**
     * Message codes handled by handler, which runs its view work on the main thread whatever
     * thread posts them.
     */
    private static final int UPDATE_UI = 1;
    private static final int STOP_BACKUP_OK = 2;
    private static final int BACKUP_ERROR = 3;
    private static final String TAG = "USBDiskBackupActivity";
    /**
     * Filled from the latest status frame by usbBackupCallback and read by updateUI; mSize and
     * both counts are 16-bit values from 0 to 65535.
     */
    private boolean isPic;
    private int mProgress;
    private int mSize;
    private int mCurCount;
    private int mTotalCount;
    private String mSpeed;
    private ProgressBar pb_backup_progress;
    private TextView tv_backup_progress;
    private TextView tv_backup_size;
    private TextView tv_backup_speed;
    private TextView tv_backup_cancel;
    private ImageView iv_backup_file;

    private DialogUtils dialogUtils;
    /**
     * Application context captured when the class loads, used to start this screen when no
     * instance exists and to query running tasks.
     */
    private static Context context = GduApplication.getSingleApp().getGDUContext();


    /**
     * Built with the activity on the main thread, so handleMessage runs there; updateUI and the
     * stop and error dialogs are invoked only from here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_UI:
                    updateUI();
                    break;
                case STOP_BACKUP_OK: {
                    // Sent only after the device answers the cancel request with 0; the dialog's
                    // button closes the screen.
                    dialogUtils.createDialogWithSingleBtn(getString(R.string.USBBackup_cancel),
                            getString(R.string.USBBackup_cancel_tip), getString(R.string.FeedBack_Result_OK), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                }
                break;
                case BACKUP_ERROR: {
                    // msg.obj is the text chosen by showErrorMessage, which is empty for an
                    // unmapped code; the animation is stopped so the icon halts behind the dialog.
                    dialogUtils.createDialogWithSingleBtn(getString(R.string.USBBackup_error_tips),
                            (String) msg.obj, getString(R.string.FeedBack_Result_OK), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                    stopAnimation();
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Kept so startAnimation can tell whether a loop already runs and stopAnimation can end it;
     * null until the first update below 100 percent.
     */
    private ObjectAnimator translation;
    private ObjectAnimator alpha;
    private ObjectAnimator rotation;
    private AnimatorSet animatorSet;

    /**
     * @param errorCode         报错码
     * @return void
     * @Descrip 检查当前Activity是否显示  显示提示信息
     */
    public static void checkAndStartActivity(byte errorCode) {
        // Kept static because a new instance reads it only in initViews, which shows it and resets
        // it to 0; 0 means no error.
        USBDiskBackupActivity.errorCode = errorCode;
        // No live instance, so a new one is started; FLAG_ACTIVITY_NEW_TASK is needed because the
        // application context is not an activity.
        if (activity == null) {
            Intent intent = new Intent(context, USBDiskBackupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } else {
            // An instance exists, so it is brought forward only when isTopActivity reports it is
            // not showing; otherwise no intent is sent.
            if (!isTopActivity()) {
                Intent intent = new Intent(context, USBDiskBackupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                );
                GduApplication.getSingleApp().getGDUContext().startActivity(intent);
            }
        }
    }

    private static boolean isTopActivity() {

        // Looks only at the top activity of the foreground task. The result is false only when
        // that activity belongs to this app and its class name lacks "USBDiskBackupActivity"; a
        // screen from another app counts as true.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
        ComponentName cn = runningTaskInfo.topActivity;
        Log.d(TAG, "isTopActivity = " + cn.getClassName());
        boolean isTop = true;
        if (cn.getPackageName().equals(context.getPackageName())) {
            if (!cn.getClassName().contains("USBDiskBackupActivity")) {
                isTop = false;
            }
        }
        Log.d(TAG, "isTop = " + isTop);
        return isTop;
    }

    @Override
    public void findViews() {
        // Publishes this instance for checkAndStartActivity; initViews builds DialogUtils from it,
        // so this must run first.
        activity = this;
        pb_backup_progress = findViewById(R.id.pb_backup_progress);
        tv_backup_progress = findViewById(R.id.tv_backup_progress);
        tv_backup_size = findViewById(R.id.tv_backup_size);
        tv_backup_speed = findViewById(R.id.tv_backup_speed);
        tv_backup_cancel = findViewById(R.id.tv_backup_cancel);
        iv_backup_file = findViewById(R.id.iv_backup_file);
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        // Registers for the repeating 0x94 frames; onDestroy removes the callback by the same
        // command byte.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB(
                (byte) 0x94, usbBackupCallback);

        dialogUtils = new DialogUtils(activity);

        // Shows an error passed in by checkAndStartActivity before this screen existed, then
        // clears it so it appears once.
        if (errorCode != 0) {
            showErrorMessage(errorCode);
            errorCode = 0;
        }

    }

    @Override
    public void initLisenter() {
        tv_backup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms before cancelling. Only the sure button sends the cancel request; a
                // non-zero reply is just logged and the screen stays.
                dialogUtils.createDialogWith2Btn(getString(R.string.USBBackup_cancel),
                        getString(R.string.USBBackup_cancel_confirm), null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.dialog_btn_cancel:
                                        dialogUtils.cancelDailog();
                                        break;
                                    case R.id.dialog_btn_sure:
                                        dialogUtils.cancelDailog();
                                        GduApplication.getSingleApp().gduCommunication.cancelUSBBackup(new SocketCallBack() {
                                            @Override
                                            public void callBack(byte cmd, GduFrame recvFrame) {
                                                Log.d(TAG, "cancelUSBBackup code = " + cmd);
                                                if (cmd == 0) {
                                                    // Routed through the handler so the dialog is built
                                                    // on the main thread.
                                                    handler.obtainMessage(STOP_BACKUP_OK).sendToTarget();
                                                }
                                            }

                                        });
                                        break;
                                }
                            }
                        });
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_usbdisk_backup;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so the screen closes only through a dialog button or loss of
        // connection.
        return;
    }

    /**
     * One decimal digit and at least one integer digit: a speed byte of 25 gives "2.5", and 0
     * gives "0.0".
     */
    private DecimalFormat format = new DecimalFormat("##0.0");

    private SocketCallBack usbBackupCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame frame) {

            // Byte 0 is a status: 0 means a progress frame, and anything else means byte 1 holds
            // an error code. A progress frame has a picture flag in byte 1 and the percent in byte
            // 2. Size, current count and total count are little-endian 16-bit values in bytes 3-4,
            // 5-6 and 7-8, and byte 9 is the speed in tenths. Example: bytes 0x10 and 0x02 give 16
            // + 2 * 256 = 528.
            if (frame.frame_content[0] == 0) {
                isPic = frame.frame_content[1] == 1 ? true : false;
                mProgress = frame.frame_content[2];
                mSize = getUnsignedByte(frame.frame_content[3]) + getUnsignedByte(frame.frame_content[4]) * 256;
                mCurCount = getUnsignedByte(frame.frame_content[5]) + getUnsignedByte(frame.frame_content[6]) * 256;
                mTotalCount = getUnsignedByte(frame.frame_content[7]) + getUnsignedByte(frame.frame_content[8]) * 256;
                mSpeed = format.format(getUnsignedByte(frame.frame_content[9]) / 10.0f);

                // At 100 the screen keeps its previous state for 2000 ms before the final update
                // and the done dialog.
                if (mProgress == 100) {
                    handler.sendEmptyMessageDelayed(UPDATE_UI, 2000);
                } else {
                    handler.obtainMessage(UPDATE_UI).sendToTarget();
                }
            } else {
                // Non-zero status: byte 1 is mapped to a message and shown through the handler.
                showErrorMessage(frame.frame_content[1]);
            }
        }
    };

    public int getUnsignedByte(byte data) {
        // Undoes sign extension, so byte -1 becomes 255 rather than -1.
        return data & 0x0FF;
    }

    private void updateUI() {
        // Example: progress 45 with 12 of 30 files shows "45% ( 12 / 30 )".
        pb_backup_progress.setProgress(mProgress);
        tv_backup_progress.setText(mProgress + "%"
                + " ( " + mCurCount + " / " + mTotalCount + " )");
        tv_backup_speed.setText(mSpeed + "M/s");
        tv_backup_size.setText(mSize + "M");

        // Completion stops the loop and shows a dialog that finishes the screen. Otherwise
        // startAnimation runs on every update but builds a new loop only when none is running.
        if (mProgress == 100) {
            stopAnimation();
            dialogUtils.createDialogWithSingleBtn(getString(R.string.USBBackup_done),
                    getString(R.string.USBBackup_done_tip), getString(R.string.FeedBack_Result_OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } else {
            startAnimation(iv_backup_file);
        }
    }

    private void showErrorMessage(byte code) {
        String msg = "";
        // Codes 1, 2, 3, 5 and 6 have messages; any other code, such as 4, leaves the message
        // empty and still raises the error dialog.
        switch (code) {
            case 0x01:
                msg = getString(R.string.USBBackup_USBDisk_unrecognized);
                break;
            case 0x02:
                msg = getString(R.string.USBBackup_USBDisk_no_enough_capacity);
                break;
            case 0x03:
                msg = getString(R.string.USBBackup_USBDisk_no_media);
                break;
            case 0x05:
                msg = getString(R.string.USBBackup_USBDisk_backup_fail);
                break;
            case 0x06:
                msg = getString(R.string.USBBackup_USBDisk_removed);
                break;
        }
        // Posted to the handler so the dialog is built on the main thread, whichever caller runs
        // this.
        handler.obtainMessage(BACKUP_ERROR, msg).sendToTarget();
    }


    /**
     * Keyframes per animation cycle, and also the x range 1 to 600 fed to getY.
     */
    final int count = 600;

    private void startAnimation(ImageView v) {
        // Skips while a loop is running, so repeated progress updates do not restart it.
        if (translation == null || !translation.isRunning()) {
            final Keyframe[] frames = new Keyframe[count];
            // Keyframe i sits at about fraction (i+1)/600 of a 2000 ms cycle, with translationX
            // i+1, so the icon moves right from 1 to 600 px.
            float interval = 1f / (float) count;
            float curFraction = interval;
            for (int i = 0; i < count; i++) {
                frames[i] = Keyframe.ofFloat(curFraction, i + 1);
                curFraction += interval;
            }
            PropertyValuesHolder holderX = PropertyValuesHolder.ofKeyframe("translationX", frames);
            curFraction = interval;
            for (int i = 0; i < count; i++) {
                // Y values for the same fractions come from getY, so the icon follows an arc
                // instead of a straight line.
                frames[i] = Keyframe.ofFloat(curFraction, getY(i + 1));
                curFraction += interval;
            }
            PropertyValuesHolder holderY = PropertyValuesHolder.ofKeyframe("translationY", frames);

            translation = ObjectAnimator.ofPropertyValuesHolder(v, holderY, holderX).setDuration(2000);
            // All three loops last 2000 ms and restart together. Each cycle the icon travels the
            // arc, fades from opaque to transparent and turns from -60 to 60 degrees.
            alpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0).setDuration(2000);
            rotation = ObjectAnimator.ofFloat(v, "rotation", -60, 60).setDuration(2000);
            translation.setRepeatCount(ObjectAnimator.INFINITE);
            translation.setRepeatMode(ObjectAnimator.RESTART);
            alpha.setRepeatCount(ObjectAnimator.INFINITE);
            alpha.setRepeatMode(ObjectAnimator.RESTART);
            rotation.setRepeatCount(ObjectAnimator.INFINITE);
            rotation.setRepeatMode(ObjectAnimator.RESTART);
            rotation.start();
            alpha.start();
            translation.start();
        }
    }

    private void stopAnimation() {
        // end() jumps each animator to its final value; the null checks cover a stop before any
        // loop was built, such as an error on entry.
        if (translation != null) {
            translation.end();
        }
        if (alpha != null) {
            alpha.end();
        }
        if(rotation != null){
            rotation.end();
        }
    }

    private static Activity activity;
    private static byte errorCode;

    private float getY(float x) {
        // Upper part of a circle of radius 340 centred at x 300, y 200. x = 300 gives 200 - 340 =
        // -140, the top of the arc; x = 600 gives 200 - 160 = 40, and x = 1 gives about 38.
        // Negative translationY moves up, so the icon rises and falls.
        return 200 - (float) Math.sqrt(340 * 340 - (x - 300) * (x - 300));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in initViews, and clearing the static instance makes
        // checkAndStartActivity start a fresh screen next time.
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB(
                (byte) 0x94);
        EventBus.getDefault().unregister(this);
        usbBackupCallback = null;
        activity = null;
    }


    /**
     * @return void
     * @Descrip 设备连接状态监听
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState event) {
        // The event's content is not read; the global connection state decides, and only Conn_None
        // closes the screen.
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                finish();
                break;
        }
    }
}
