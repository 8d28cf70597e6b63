/*
 * Builds and drives the maximum-distance card of the record screen. initView must run first,
 * because it inflates record_fragment_item and binds every view the other methods use.
 * setDefaultBg swaps between the placeholder background and the record widgets, and setProgress
 * fills the circular gauge. setText shows the stored best distance and animates the current figure
 * once, until exitLogin(false) rearms it.
 */
package com.evralix.mvp_view.flightrecord.recordpage;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.flightrecord.CircleProgressView;
import com.evralix.mvp_view.flightrecord.FlightTimeHelper;
import com.evralix.mvp_view.flightrecord.RecordFragment;
import com.evralix.pro2.R;

/**
 * Description : 留档界面 最大飞行距离
 */

public class DistanceRecordPage implements BaseRecordPage {

    private FlightTimeHelper flightTimeHelper;
    private Context context;
    private View bodyView;
    private CircleProgressView circleProgressView;
    private TextView distanceTv, descriptTv, lastRecordTv;
    private ImageView mDefault_ScalePic;
    private TextView mTv_distance_unit;
    private LinearLayout mll_recordText, mll_default_background;
    private LinearLayout mll_distanceTv;
    /**
     * Cleared after a setText call whose max_height is non-zero, so the count-up plays only once.
     */
    private boolean canAnimal = true;

    public DistanceRecordPage(Context context) {
        this.context = context;
    }

    @Override
    public View getPageView() {
        return bodyView;
    }

    @Override
    public void initView() {
        bodyView = View.inflate(context, R.layout.record_fragment_item, null);
        flightTimeHelper = new FlightTimeHelper();
        circleProgressView = (CircleProgressView) bodyView.findViewById(R.id.record_fragment_item_circle_progress);
        mll_distanceTv = (LinearLayout) bodyView.findViewById(R.id.ll_record_fragment_progress_fly);
        distanceTv = (TextView) bodyView.findViewById(R.id.record_fragment_progress_fly_time);
        mTv_distance_unit = (TextView) bodyView.findViewById(R.id.record_fragment_progress_fly_unit);
        descriptTv = (TextView) bodyView.findViewById(R.id.record_fragment_progress_record_decript);
        lastRecordTv = (TextView) bodyView.findViewById(R.id.record_fragment_progress_record);
        descriptTv.setText(R.string.Label_Record_Detail_maxDistance);
        mDefault_ScalePic = (ImageView) bodyView.findViewById(R.id.record_fragment_bg);
        mll_default_background = (LinearLayout) bodyView.findViewById(R.id.ll_record_default_background);
        mll_recordText = (LinearLayout) bodyView.findViewById(R.id.ll_recordText_layout);
        initFontType();
    }

    @Override
    public void setData() {

    }

    @Override
    public void initFontType() {

    }

    @Override
    public void setDefaultBg(boolean isNull) {
        // When isNull is true only the default background is shown and the five record views are
        // hidden; false does the opposite.
        mDefault_ScalePic.setVisibility(isNull ? View.GONE : View.VISIBLE);
        mll_recordText.setVisibility(isNull ? View.GONE : View.VISIBLE);
        mll_default_background.setVisibility(isNull ? View.VISIBLE : View.GONE);
        circleProgressView.setVisibility(isNull ? View.GONE : View.VISIBLE);
        descriptTv.setVisibility(isNull ? View.GONE : View.VISIBLE);
        mll_distanceTv.setVisibility(isNull ? View.GONE : View.VISIBLE);

    }

    @Override
    public void setProgress(float progress, float ab_height, float maxRange) {
        // Only the maxRange argument is used, and values of 98.3 or more are drawn as exactly
        // 98.3, so 120 shows 98.3 and 50 shows 50.
        if (maxRange >= 98.3f)
            circleProgressView.setCurrentProgress(98.30f);
        else
            circleProgressView.setCurrentProgress(maxRange);
    }

    @Override
    public void setText(int min, int second, float max_height, float max_distance) {
        // The best-distance line comes from RecordFragment.Max_Distance, not from the arguments,
        // and GlobalVariable.showAsInch chooses the unit.
        lastRecordTv.setText(String.valueOf(flightTimeHelper.getfloatMaxDistenseValue(RecordFragment.Max_Distance,0)) + (GlobalVariable.showAsInch ? "ft" : "m"));
        //设置最大距离的单位
        mTv_distance_unit.setText(GlobalVariable.showAsInch ? "ft" : "m");

        // The figure is taken from max_height, which getflightTime splits into two string parts
        // that are parsed as whole and fractional integers. The helper is called once per part,
        // and a non-numeric part throws NumberFormatException.
        final int distance_meter = Integer.parseInt(flightTimeHelper.getflightTime(max_height)[0]);
        final int distance_cm = Integer.parseInt(flightTimeHelper.getflightTime(max_height)[1]);
        setTextViewSize(distance_meter,distance_cm);
        // Both parts count up from 0 in parallel over 1500 ms and are joined as "whole.fraction",
        // so parts 1250 and 40 end showing "1250.40".
        ValueAnimator distance_anim = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("d_meter", 0, distance_meter),
                PropertyValuesHolder.ofInt("d_cm", 0, distance_cm));
        distance_anim.setInterpolator(new LinearInterpolator());
        distance_anim.setDuration(1500);
        distance_anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int meter = (int) animation.getAnimatedValue("d_meter");
                int cm = (int) animation.getAnimatedValue("d_cm");
                distanceTv.setText(meter + "." + cm);
            }
        });
        // The animator is built on every call but started only while canAnimal is set. When it is
        // not set, distanceTv keeps its last text.
        if (canAnimal) {
            distance_anim.start();
            // A zero max_height leaves canAnimal set, so the next call with real data still
            // animates.
            if(max_height != 0){
                canAnimal = false;
            }
        }
    }

    @Override
    public void exitLogin(boolean exit) {
        // Only exit false rearms the animation and resets the gauge; true changes nothing.
        if (!exit) {
            canAnimal = true;
            circleProgressView.isResetProgress(true);
        }
    }

    private void setTextViewSize(int distance_meter, int distance_cm) {
        // Whole parts from 1000 to 9999 with a fraction of at most 99 switch to the
        // pf_text_size_68 dimension, and COMPLEX_UNIT_PX is used because getDimension returns
        // pixels. Other values leave the current size.
        if (distance_meter >= 1000 && (distance_meter < 10000)) {
            if (distance_cm <= 99) {
                distanceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pf_text_size_68));
            }
        }
    }


}
