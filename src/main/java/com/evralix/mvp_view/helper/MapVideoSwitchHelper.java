/*
 * Moves the map and the video preview between the full-size area and a small corner window.
 * widthOrHeightChangeAnim resizes one of the two views frame by frame through its layout params.
 * setFull2Window then fixes the small window's size and margins and brings it in front of the
 * other view. It also records in UavStaticVar.isSwitchMap which view is the small one. Both views
 * must sit in a RelativeLayout, because their layout params are cast to
 * RelativeLayout.LayoutParams.
 */
package com.evralix.mvp_view.helper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evralix.config.UavStaticVar;
import com.evralix.pro2.R;

public class MapVideoSwitchHelper {

    private Context context;
    private FrameLayout content_Map;
    private TextureView content_Video;

    public MapVideoSwitchHelper(Context context, FrameLayout content_map, TextureView content_video) {
        this.context = context;
        this.content_Map = content_map;
        this.content_Video = content_video;
    }

    /**
     * @param isMap  true:切换地图；false:切换预览
     */
    public void widthOrHeightChangeAnim(final int widthStart, final int widthEnd,
                                        final int heightStart, final int heightEnd, int time, final boolean isMap, Animator.AnimatorListener goneAnim) {
        // Animates a fraction from 0 to 1 over time milliseconds; the given listener receives the
        // start and end callbacks, so callers can act once the resize finishes.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(time);
        va.addListener(goneAnim);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                // Linear interpolation between the start and end sizes: with widthStart 260,
                // widthEnd 1000 and a fraction of 0.5, w is 260 + 0.5 × 740 = 630, and the int
                // casts below drop any fraction of a pixel.
                float w = widthStart + currentValue * (widthEnd - widthStart);
                float h = heightStart + currentValue * (heightEnd - heightStart);
                if (isMap) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content_Map.getLayoutParams();
                    params.width = (int) w;
                    params.height = (int) h;
                    // Setting the params again is what makes the view request a new layout with
                    // the changed size.
                    content_Map.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content_Video.getLayoutParams();
                    params.width = (int) w;
                    params.height = (int) h;
                    content_Video.setLayoutParams(params);
                }
            }
        });
        va.start();
    }


    /**
     * 左下角地图与视频切换设置
     */
    public void setFull2Window(boolean mapLeftVideoRight) {
        // The small window gets the 260 by 160 dimensions, a left margin of 30 and a bottom margin
        // of 20 from resources, which places it in the lower-left corner; the large view only has
        // its margins cleared here, so it keeps whatever size was set before, for example by
        // widthOrHeightChangeAnim.
        if (mapLeftVideoRight) { //预览大，地图小
            /***********************设置地图窗口尺寸************************************/
            RelativeLayout.LayoutParams mapLp = (RelativeLayout.LayoutParams) content_Map.getLayoutParams();
            mapLp.width = context.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_260);
            mapLp.height = context.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_160);
            mapLp.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_30), 0, 0,
                    context.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_20));
            content_Map.setLayoutParams(mapLp);

            // Raising the small view keeps it drawn over the full-size one.
            content_Map.bringToFront();

            // False here means the map is the small window; the other branch sets it true when the
            // video is the small one.
            UavStaticVar.isSwitchMap = false;

            RelativeLayout.LayoutParams videoLp = (RelativeLayout.LayoutParams) content_Video.getLayoutParams();
            videoLp.setMargins(0, 0, 0, 0);
            content_Video.setLayoutParams(videoLp);

        } else { //地图大，预览小
            /***********************设置预览窗口尺寸************************************/
            RelativeLayout.LayoutParams videoLp = (RelativeLayout.LayoutParams) content_Video.getLayoutParams();
            videoLp.width = context.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_260);
            videoLp.height = context.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_160);
            videoLp.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_30), 0, 0,
                    context.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_20));
            content_Video.setLayoutParams(videoLp);

            content_Video.bringToFront();

            UavStaticVar.isSwitchMap = true;

            RelativeLayout.LayoutParams mapLp = (RelativeLayout.LayoutParams) content_Map.getLayoutParams();
            mapLp.setMargins(0, 0, 0, 0);
            content_Map.setLayoutParams(mapLp);
        }
    }

}
