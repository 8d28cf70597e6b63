/*
 * Sets a confirm button's look and enabled state from two validity flags. Only when neither flag
 * is invalid do the background and text get the enabled colours and accept clicks; otherwise both
 * views are disabled and take the other colour pair.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.pro2.R;

public class ConfirmButtonStateHelper {
    public static void SetRegisterConfirmButtonState(Context context, RelativeLayout bg, TextView txt, boolean isFirstInvalid, boolean isSecondInvalid) {
        if (!isFirstInvalid && !isSecondInvalid) {
            bg.setBackground(context.getResources().getDrawable(R.color.pf_color_3e4043));
            txt.setTextColor(context.getResources().getColor(R.color.pf_color_ffffff));
            txt.setEnabled(true);
            bg.setEnabled(true);
        } else {
            bg.setBackground(context.getResources().getDrawable(R.color.pf_color_d2d2d2));
            txt.setTextColor(context.getResources().getColor(R.color.pf_color_eeeeee));
            txt.setEnabled(false);
            bg.setEnabled(false);
        }
    }

    /**
     * Delegates, so the login and register buttons always follow one shared rule.
     */
    public static void SetLoginConfirmButtonState(Context context, RelativeLayout bg, TextView txt, boolean isFirstInvalid, boolean isSecondInvalid) {
        SetRegisterConfirmButtonState(context, bg, txt, isFirstInvalid, isSecondInvalid);
    }
}
