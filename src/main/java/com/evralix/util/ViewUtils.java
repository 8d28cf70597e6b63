/*
 * Stateless view and screen helpers: dp-to-pixel conversion, display size from the resources'
 * DisplayMetrics, orientation from the current Configuration, view height changes, and a hit test
 * in parent coordinates.
 */
package com.evralix.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 控件、屏幕尺寸相关的工具
 */
public class ViewUtils {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 is 26.25 + 0.5, so 26 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getWindowWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getWindowHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 当前屏幕方向：横屏返回 ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE(0)，
     * 竖屏返回 ActivityInfo.SCREEN_ORIENTATION_PORTRAIT(1)
     */
    public static int ScreenOrient(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Any orientation other than landscape, including an undefined one, is reported as
        // portrait.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * 设置控件高度（px）
     */
    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view that is not yet in a layout has no params, so it gets new ones with the width
            // set to MATCH_PARENT.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        // Setting the params again is what asks for a new layout; changing params.height alone
        // would not.
        view.setLayoutParams(params);
    }

    /**
     * 点（父布局坐标）是否在控件范围内
     */
    public static boolean viewIsContainPoint(View view, Point point) {
        // Edges are inclusive, and getLeft and getRight are relative to the parent, so the point
        // must be in the parent's coordinates, not screen ones.
        return point.x >= view.getLeft() && point.x <= view.getRight()
                && point.y >= view.getTop() && point.y <= view.getBottom();
    }
}
