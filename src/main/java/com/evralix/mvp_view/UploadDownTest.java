/*
 * Debug screen for a data-link send test, with labels for acknowledged, failed and received packet
 * counts. The send button zeroes the ok and error labels and starts a new thread, which reads the
 * count and interval fields and waits that many times. The receive buttons only set or clear the
 * begin flag, and the start button also resets receiverNum. The handler copies arg1 and arg2 to
 * the ok and error labels for what 0, and receiverNum to its label for what 2.
 */
package com.evralix.mvp_view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;

/**
 * Target: （调试用）数传上传测试Activity
 */
public class UploadDownTest extends BaseActivity {
    private boolean begin;
    /**
     * Counters for one run; ackOKNum and ackErrNum are reset at the start of each upload run.
     */
    private int ackOKNum;
    private int ackErrNum;
    private int receiverNum;
    private EditText sendSpaceTime;
    private EditText sendNum;
    private TextView ack_OkNum;
    private TextView ack_ErrNum;
    private TextView txt_ReceiverNum;
    @Override
    public void findViews() {
        sendSpaceTime = findViewById(R.id.edit_sendSpace);
        sendNum = findViewById(R.id.edit_sendNum);
        ack_OkNum = findViewById(R.id.tv_SucessNum);
        ack_ErrNum = findViewById(R.id.tv_errNum);
        txt_ReceiverNum = findViewById(R.id.tv_receiveDronePowerNum);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initLisenter() {

    }

    @Override
    public int getContentView() {
        return R.layout.acitivty_uploadtest;
    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_send_begin:
                ack_OkNum.setText(String.valueOf(0));
                ack_ErrNum.setText(String.valueOf(0));
                // Each press starts another thread, so several runs can overlap.
                new Thread(runnable).start();
                break;
            case R.id.btn_receiver_begin:
                begin =true;
                receiverNum =0;
                break;
            case R.id.btn_receiver_end:
                begin =false;
                break;
        }
    }

    //定发包回包回调
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    ack_OkNum.setText(String.valueOf(msg.arg1));
                    ack_ErrNum.setText(String.valueOf(msg.arg2));
                    break;
                case 2:
                    txt_ReceiverNum.setText(String.valueOf(receiverNum));
                    break;
            }
        }
    };

    /**
     * 按输入的次数和间隔循环等待
     */
    private void beginUploadTest() {
        String time = sendSpaceTime.getText().toString().trim();
        String num = sendNum.getText().toString().trim();
        int space =0;
        int len = 0;
        try {
            if (!TextUtils.isEmpty(time)){
                // Non-numeric input ends the test without waiting. An empty field counts
                // as 0.
                space = Integer.parseInt(time);
            }
            if (!TextUtils.isEmpty(num)){
                len = Integer.parseInt(num);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // Example: a count of 5 with an interval of 200 waits about one second in total; a count
        // of 0 or less skips the loop.
        ackOKNum =0;
        ackErrNum =0;
        for (int i = 0; i < len; i++) {
            try {
                // An interrupt is only logged, and the loop goes on to the next wait.
                Thread.sleep(space);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在子线程中执行测试
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread started by the send button, so the sleeps never block the main
            // thread.
            beginUploadTest();
        }
    };
}
