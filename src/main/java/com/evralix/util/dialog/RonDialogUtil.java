/*
 * Builds and shows modal dialogs from string resource ids, either with two buttons that report to
 * a listener or with one button that closes the dialog. Each create method inflates a layout into
 * a new Dialog held in the shared field. While that dialog is still showing, no other dialog is
 * built. Passing -1 hides the title, and passing -1 as a button label keeps the label the layout
 * already has. cancelDialog closes whatever dialog the field holds.
 */
package com.evralix.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evralix.config.UavStaticVar;
import com.evralix.pro2.R;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;

public class RonDialogUtil {

    /**
     * Holds the last dialog created by any create method. Its showing state is what blocks a
     * second dialog, and the click handlers read this field at the moment of the click.
     */
    private Dialog dialog;


    /**
     * Title, content and labels are string resource ids. The left button is the view
     * general_negative and the right button is general_positive. Either click cancels the dialog
     * first and then calls the matching listener method; the listener may be null.
     */
    public void createDialogWith2Btn(Activity activity, int title, int content,
                                     int leftBtTxt, int rightBtTxt, OnDialogClickListener onDialogClickListener) {
        // If a dialog is still on screen, the call only logs and returns, so the listener passed
        // to this call is never invoked.
        if (dialog != null && dialog.isShowing()) {
            RonLog.LogE("dialog正在显示");
            return;
        }
        dialog = new Dialog(activity, R.style.NormalDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.black_general_title_dialog, null);
        TextView tv_title = view.findViewById(R.id.general_title);
        if (title != -1) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        TextView tv_content = view.findViewById(R.id.general_center_content);
        // Content has no -1 check, so it must always be a valid string resource id.
        tv_content.setText(content);
        // The scroll container is hidden, so the dialog shows only the plain content text.
        view.findViewById(R.id.scrollview).setVisibility(View.GONE);
        TextView tv_ok = view.findViewById(R.id.general_negative);
        TextView tv_cancel = view.findViewById(R.id.general_positive);
        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onLeftClick();
                }
            }
        });
        if (leftBtTxt != -1) {
            tv_ok.setText(leftBtTxt);
        }
        if (rightBtTxt != -1) {
            tv_cancel.setText(rightBtTxt);
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onRightClick();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Same flow, but with one button that only cancels the dialog and reports nothing back to the
     * caller.
     */
    public void createDialogWithSingleBtn(Activity activity, int title, int content, int btText) {
        if (dialog != null && dialog.isShowing()) {
            RonLog.LogE("dialog正在显示");
            return;
        }
        dialog = new Dialog(activity, R.style.NormalDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_alone_btn_black, null);
        TextView tvtitle = (TextView) view.findViewById(R.id.tv_bounced_title);
        TextView tv_content = view.findViewById(R.id.tv_bounced_content);
        tv_content.setText(content);
        if (title != -1) {
            tvtitle.setText(title);
        } else {
            tvtitle.setVisibility(View.GONE);
        }
        Button but_take_off = (Button) view.findViewById(R.id.but_take_off);
        if (btText != -1) {
            but_take_off.setText(btText);
        }
        but_take_off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 取消dialog
     */
    public void cancelDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }


    /**
     * This single-button variant left-aligns the content. After closing the dialog, its button
     * calls ToolManager.setHideVirtualKey on the activity window when
     * UavStaticVar.isHasNavigationBar is set. For that reason the activity must be final.
     */
    public void createDialogWithSingleBtn2(final Activity activity, int title, int content, int btText) {
        if (dialog != null && dialog.isShowing()) {
            RonLog.LogE("dialog正在显示");
            return;
        }
        dialog = new Dialog(activity, R.style.NormalDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_layout_singlebtn, null);
        TextView tvtitle = (TextView) view.findViewById(R.id.dialog_tv_title);
        TextView tv_content = view.findViewById(R.id.dialog_tv_content);
        tv_content.setGravity(Gravity.LEFT);
        tv_content.setText(content);
        if (title != -1) {
            tvtitle.setText(title);
        } else {
            tvtitle.setVisibility(View.GONE);
        }
        TextView tv_okbt = (TextView) view.findViewById(R.id.dialog_btn_sure);
        if (btText != -1) {
            tv_okbt.setText(btText);
        }
        tv_okbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                if (UavStaticVar.isHasNavigationBar) {
                    ToolManager.setHideVirtualKey(activity.getWindow());
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Receives clicks from the two-button dialog, each one after the dialog has been cancelled.
     */
    public interface OnDialogClickListener {
        void onLeftClick();

        void onRightClick();
    }

}
