/*
 * Shows a loading dialog with a running frame animation and a percent label, and updates that
 * label while the dialog is on screen. createProgressDialog must run first, because it sets both
 * the dialog and the label that updateProgress writes to. cancelDialog closes the dialog, and the
 * dismiss listener then stops the animation.
 */
package com.evralix.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.pro2.R;

/**
 * Creating again closes any earlier dialog that is still showing before replacing the
 * reference.
 */
public class RonProgressDialog {

    private Dialog progressDialog;

    public void createProgressDialog(Activity activity) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new Dialog(activity, R.style.droneSetDialog1);
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_load_anim, null);
        textView = (TextView) layout.findViewById(R.id.tv_progress);
        textView.setVisibility(View.VISIBLE);
        textView.setText("0%");
        // Touching outside does not close the dialog, and the key listener below blocks back, so
        // the dialog is meant to be closed from code.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setContentView(layout); // 自定义布局
        ImageView animIv = layout.findViewById(R.id.iv_anim_load);
        // The image background must be an AnimationDrawable, or this cast fails. It is final so
        // that the dismiss listener can stop it.
        final AnimationDrawable animationDrawable = (AnimationDrawable) animIv.getBackground();
        animationDrawable.start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key events with no repeat are consumed so that back does not close the
                // dialog. Every other key is left to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 拦截返回键
                    return true;
                }
                return false;
            }
        });
        progressDialog.show();
    }


    private TextView textView;


    public void updateProgress(int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Values above 99 are ignored, so the label never reads 100%. For example, 45 shows
            // "45%", while 100 leaves the previous text in place.
            if (progress > 99) {
                return;
            }
            textView.setText(progress + "%");
        }
    }

    /**
     * 取消dialog
     */
    public void cancelDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }
}
