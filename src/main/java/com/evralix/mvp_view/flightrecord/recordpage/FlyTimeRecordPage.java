/*
 * Builds and drives the flight-time card of the record screen on the same record_fragment_item
 * layout as the distance card. initView must run before the other methods, which use the views it
 * binds. setDefaultBg toggles between the placeholder and the record widgets, and setProgress
 * fills the gauge. setText shows the stored best time and counts the current minutes and seconds
 * up once, until exitLogin(false) rearms it.
 */
package com.evralix.mvp_view.flightrecord.recordpage;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.mvp_view.flightrecord.CircleProgressView;
import com.evralix.mvp_view.flightrecord.FlightTimeHelper;
import com.evralix.mvp_view.flightrecord.RecordFragment;
import com.evralix.pro2.R;

/**
 * Description :留档界面 最大飞行时长
 */

public class FlyTimeRecordPage implements BaseRecordPage {
    private FlightTimeHelper flightTimeHelper;
    private Context context;
    private View bodyView;
    private CircleProgressView circleProgressView;
    private TextView flyTimeTv, descriptTv, lastRecordTv;
    private TextView mTv_flyTime_unit;
    private LinearLayout mll_flyTimeTv;

    private ImageView mDefault_ScalePic;
    private LinearLayout mll_recordText, mll_default_background;
    private boolean canAnimal = true;

    public FlyTimeRecordPage(Context context) {
        this.context = context;
    }

    @Override
    public void initView() {
        bodyView = View.inflate(context, R.layout.record_fragment_item, null);
        flightTimeHelper = new FlightTimeHelper();
        circleProgressView = (CircleProgressView) bodyView.findViewById(R.id.record_fragment_item_circle_progress);
        mll_flyTimeTv = (LinearLayout) bodyView.findViewById(R.id.ll_record_fragment_progress_fly);
        flyTimeTv = (TextView) bodyView.findViewById(R.id.record_fragment_progress_fly_time);
        mTv_flyTime_unit = (TextView) bodyView.findViewById(R.id.record_fragment_progress_fly_unit);
        descriptTv = (TextView) bodyView.findViewById(R.id.record_fragment_progress_record_decript);
        lastRecordTv = (TextView) bodyView.findViewById(R.id.record_fragment_progress_record);
        descriptTv.setText(R.string.Label_Record_Detail_flightTime);
        mDefault_ScalePic = (ImageView) bodyView.findViewById(R.id.record_fragment_bg);
        mll_default_background = (LinearLayout) bodyView.findViewById(R.id.ll_record_default_background);
        mll_recordText = (LinearLayout) bodyView.findViewById(R.id.ll_recordText_layout);
        initFontType();
        // Hidden after binding, so the time text is shown without a unit label.
        mTv_flyTime_unit.setVisibility(View.GONE);
    }

    @Override
    public void setData() {

    }

    @Override
    public void initFontType() {

    }

    @Override
    public void setDefaultBg(boolean isNull) {
        mDefault_ScalePic.setVisibility(isNull ? View.GONE : View.VISIBLE);
        mll_recordText.setVisibility(isNull ? View.GONE : View.VISIBLE);
        mll_default_background.setVisibility(isNull ? View.VISIBLE : View.GONE);
        circleProgressView.setVisibility(isNull ? View.GONE : View.VISIBLE);
        descriptTv.setVisibility(isNull ? View.GONE : View.VISIBLE);
        mll_flyTimeTv.setVisibility(isNull ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setProgress(float progress, float ab_height, float maxRange) {
        // Only the progress argument is used, capped at 98.3, so 99 draws 98.3.
        if (progress >= 98.3f)
            circleProgressView.setCurrentProgress(98.30f);
        else
            circleProgressView.setCurrentProgress(progress);
    }


    @Override
    public void setText(int min, int second, float max_height, float max_distance) {
        // RecordFragment.Max_Duration is split by /60 and %60 into minutes and seconds, so 125
        // gives 2 and 5.
        lastRecordTv.setText(flightTimeHelper.getflightTime(RecordFragment.Max_Duration / 60, RecordFragment.Max_Duration % 60));
        // Minutes and seconds animate independently and linearly over 1500 ms, so for 2 min 30 s
        // the halfway frame passes 1 and 15, and both finish together.
        ValueAnimator second_anim = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("min", 0, min),
                PropertyValuesHolder.ofInt("seconds", 0, second));
        second_anim.setInterpolator(new LinearInterpolator());
        second_anim.setDuration(1500);
        second_anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int minute = (int) animation.getAnimatedValue("min");
                int seconds = (int) animation.getAnimatedValue("seconds");
                flyTimeTv.setText(flightTimeHelper.getflightTime(minute, seconds));
            }
        });
        // When canAnimal is clear the animator is built but not started, and flyTimeTv keeps its
        // last text.
        if (canAnimal) {
            second_anim.start();
            // min >= 0 holds for any non-negative minutes, so the latch depends on the seconds.
            // With 3 min 0 s canAnimal stays set and the next call animates again, while 3 min 5 s
            // plays only once.
            if (min >= 0 && second != 0) {
                canAnimal = false;
            }
        }
    }

    @Override
    public void exitLogin(boolean exit) {
        // Only exit false rearms the count-up and resets the gauge; true leaves both as they are.
        if (!exit) {
            canAnimal = true;
            circleProgressView.isResetProgress(true);
        }
    }

    @Override
    public View getPageView() {
        return bodyView;
    }
}
