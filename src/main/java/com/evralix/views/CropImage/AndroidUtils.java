/*
 * Converts dp to pixels by the screen density: 16 dp at density 2 gives 32 pixels.
 */
package com.evralix.views.CropImage;

import android.content.Context;

/**
 * Screen unit helpers.
 */
public class AndroidUtils {

    /** dp to pixels for the screen of the context. */
    public static float dip2px(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }
}
