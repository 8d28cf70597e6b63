/*
 * Builds and immediately shows a bottom-anchored, full-width dialog with two buttons that both
 * report to the caller's click listener. It keeps the dialog in a static field so other code can
 * dismiss it later.
 */
package com.evralix.mvp_view.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evralix.pro2.R;

public class DownDialogHelper {

    /**
     * Overwritten on each call, so it refers only to the most recently created dialog.
     */
    public static  Dialog cancelDialog;
    public static void createCancelProgress(Context context, View.OnClickListener onClickListener) {
        cancelDialog = new Dialog(context, R.style.droneSetDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_cancel_upload, null);
        Button buttonCancel = (Button) dialogView.findViewById(R.id.btn_dialog_cancelUpload);
        buttonCancel.setText("取消下载");
        // Both buttons share one listener, so the caller must tell them apart by view id.
        buttonCancel.setOnClickListener(onClickListener);
        Button buttonClose = (Button) dialogView.findViewById(R.id.btn_dialog_cancel);
        buttonClose.setOnClickListener(onClickListener);

        Window window = cancelDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        int dialogHorizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.pad_drone_dialog_set);
        // Padding on the decor view leaves side margins even though the width below is
        // MATCH_PARENT.
        window.getDecorView().setPadding(dialogHorizontalMargin, 0, dialogHorizontalMargin, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        // Touching outside the dialog does not close it.
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.setContentView(dialogView);
        cancelDialog.show();

    }
}
