/*
 * Disables a TextView and counts down whole seconds on it. It re-enables the view when the timer
 * finishes or is cancelled, and calls the optional listener only on a natural finish.
 */
package com.evralix.mvp_view.helper.login2register;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownButtonHelper {

    private CountDownTimer countDownTimer;
    private TextView button;

    public CountDownButtonHelper(final TextView textView, int second, int countDownType) {
        button = textView;
        // The total is second × 1000 ms, and ticks come every countDownType seconds less 10 ms.
        // For example, 60 and 1 give 60000 ms with a tick every 990 ms.
        countDownTimer = new CountDownTimer(second * 1000, countDownType * 1000 - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 15 ms makes slightly early ticks round up: 59990 ms left shows (59990 +
                // 15) / 1000 = "60s".
                textView.setText((millisUntilFinished + 15) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                textView.setEnabled(true);
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    public void start() {
        button.setEnabled(false);
        countDownTimer.start();
    }

    public void cancel() {
        button.setEnabled(true);
        countDownTimer.cancel();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    private OnFinishListener listener;

    public interface  OnFinishListener {
        void finish();
    }
}
