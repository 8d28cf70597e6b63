/*
 * Runs the button_login2register_loading animation with a linear interpolator on one TextView and
 * clears it later. isRunAnimation is true from StartAnimation until EndAnimation.
 * DelayEndAnimation drops any pending end message and posts a new one 1200 ms ahead, so repeated
 * calls push the end back instead of stacking. The handler is bound to the looper of the thread
 * that builds the helper.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.evralix.pro2.R;

/**
 * @ClassName: Up2DowAnimationHelper
 */
public class Up2DowAnimationHelper {
    private TextView mTv_upadte ;
    private Context context ;
    public boolean isRunAnimation;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                EndAnimation();
            }
        }
    };

    public Up2DowAnimationHelper(Context context, TextView tv){
        this.mTv_upadte = tv;
        this.context = context;
    }

    private Animation animation;

    public void StartAnimation(){
        //初始化动画参数
        animation = AnimationUtils.loadAnimation(context, R.anim.button_login2register_loading);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        //设置动画
        mTv_upadte.startAnimation(animation);
        isRunAnimation = true;
    }

    public void DelayEndAnimation(){
        if(handler != null){
            handler.removeMessages(1);
        }
        handler.sendEmptyMessageDelayed(1,1200);
    }

    public void EndAnimation() {
        isRunAnimation = false;
        mTv_upadte.clearAnimation();
    }
}
