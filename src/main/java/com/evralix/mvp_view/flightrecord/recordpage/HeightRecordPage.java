/*
 * Builds and drives one page of the flight record screen that shows the maximum height. initView
 * inflates the layout and caches its widgets, so it must run before the other methods, which all
 * read those fields. setText writes the recorded maximum with its unit and counts the large figure
 * up from zero. The canAnimal flag, shared with exitLogin, decides whether that count runs.
 * setDefaultBg swaps between a placeholder background and the record widgets.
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

public class HeightRecordPage implements BaseRecordPage {

  private TextView mTv_height_unit;
  private LinearLayout mll_recordText;
  private View bodyView;
  private TextView heightTv;
  private TextView descriptTv;
  private TextView lastRecordTv;
  private ImageView mDefault_ScalePic;
  private CircleProgressView circleProgressView;
  /**
   * Cleared after an animated setText whose current record is non-zero; exitLogin sets it again on
   * disconnect.
   */
  private boolean canAnimal = true;
  private FlightTimeHelper flightTimeHelper;
  private Context context;
  private LinearLayout mll_default_background;
  private LinearLayout mll_heightTv;//heighTv容器

  public HeightRecordPage(Context context) {
    this.context = context;
  }

  @Override public View getPageView() {
    return bodyView;
  }

  /**
   * Caches every widget the other methods touch and fixes the description to the maximum-height
   * label.
   */
  @Override public void initView() {
    bodyView = View.inflate(context, R.layout.record_fragment_item, null);
    flightTimeHelper = new FlightTimeHelper();
    circleProgressView = (CircleProgressView) bodyView.findViewById(R.id.record_fragment_item_circle_progress);
    mll_heightTv = (LinearLayout) bodyView.findViewById(R.id.ll_record_fragment_progress_fly);
    heightTv = (TextView) bodyView.findViewById(R.id.record_fragment_progress_fly_time);

    mTv_height_unit = (TextView) bodyView.findViewById(R.id.record_fragment_progress_fly_unit);
    descriptTv = (TextView) bodyView.findViewById(R.id.record_fragment_progress_record_decript);
    lastRecordTv = (TextView) bodyView.findViewById(R.id.record_fragment_progress_record);
    descriptTv.setText(R.string.Label_Record_Detail_maxHeight);
    mDefault_ScalePic = (ImageView) bodyView.findViewById(R.id.record_fragment_bg);
    mll_default_background = (LinearLayout) bodyView.findViewById(R.id.ll_record_default_background);
    mll_recordText = (LinearLayout) bodyView.findViewById(R.id.ll_recordText_layout);
    initFontType();
  }

  @Override public void initFontType() {

  }

  @Override public void setData() {

  }

  /**
   * true shows only the default background among these views; false shows the record widgets
   * instead. lastRecordTv and the unit label are not touched here.
   */
  @Override public void setDefaultBg(boolean defaultBg) {
    mDefault_ScalePic.setVisibility(defaultBg ? View.GONE : View.VISIBLE);
    mll_recordText.setVisibility(defaultBg ? View.GONE : View.VISIBLE);
    mll_default_background.setVisibility(defaultBg ? View.VISIBLE : View.GONE);
    circleProgressView.setVisibility(defaultBg ? View.GONE : View.VISIBLE);
    descriptTv.setVisibility(defaultBg ? View.GONE : View.VISIBLE);
    mll_heightTv.setVisibility(defaultBg ? View.GONE : View.VISIBLE);
  }

  @Override public void setProgress(float currency, float longest, float total) {
    // Caps the ring at 98.3: a longest value of 120 draws 98.3, and 50 draws 50.
    if (longest >= 98.3f) {
      circleProgressView.setCurrentProgress(98.3f);
    } else {
      circleProgressView.setCurrentProgress(longest);
    }
  }

  @Override
  public void setText(int longest, int total, float currentFlightRecord, float maxFlightRecord) {
    // Reads RecordFragment.Max_Height rather than the maxFlightRecord argument. The unit is ft
    // when GlobalVariable.showAsInch is set and m otherwise.
    lastRecordTv.setText(flightTimeHelper.getfloatMaxHeightValue(RecordFragment.Max_Height)
        + (GlobalVariable.showAsInch ? "ft" : "m"));
    mTv_height_unit.setText((GlobalVariable.showAsInch ? "ft" : "m"));
    //总高度的米
    int meter = Integer.parseInt(flightTimeHelper.getflightTime(maxFlightRecord)[0]);
    //总高度的厘米
    int cm = Integer.parseInt(flightTimeHelper.getflightTime(maxFlightRecord)[1]);
    // Each getflightTime part must parse as an integer, or parseInt throws NumberFormatException.
    setTextViewSize(meter, cm);

    PropertyValuesHolder mh_meter =
        PropertyValuesHolder.ofInt("h_meter", 0, meter);
    PropertyValuesHolder mh_cm =
        PropertyValuesHolder.ofInt("h_cm", 0, cm);
    // Both parts run together from 0 to their targets over 1500 ms with linear timing. Each frame
    // joins them with a dot, so targets of 12 and 45 end on 12.45.
    ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(mh_meter, mh_cm);
    valueAnimator.setInterpolator(new LinearInterpolator());
    valueAnimator.setDuration(1500);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        int answerMeter = (int) animation.getAnimatedValue("h_meter");
        int answerCm = (int) animation.getAnimatedValue("h_cm");
        heightTv.setText(answerMeter + "." + answerCm);
      }
    });
    // With canAnimal false the animator is never started, so heightTv keeps its previous text.
    if (canAnimal) {
      valueAnimator.start();
      // only a non-zero record disables further animations
      if (currentFlightRecord != 0) {
        canAnimal = false;
      }
    }
  }

  /**
   * A disconnect re-enables the animation and resets the ring; a connected call does nothing.
   */
  @Override public void exitLogin(boolean isConnect) {
    if (!isConnect) {
      canAnimal = true;
      circleProgressView.isResetProgress(true);
    }
  }

  /**
   * 根据文本的长度改变字体大小
   * 1000 <= x < 9999.99 米
   *
   * @param meter 米
   * @param cm 厘米
   */
  private void setTextViewSize(int meter, int cm) {
    // Only four-digit meter values with cm up to 99, such as 1234 and 56, switch to
    // pf_text_size_68; other values leave the size as it was.
    if (meter >= 1000 && meter < 10000) {
      if (cm <= 99) {
        heightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pf_text_size_68));
      }
    }
  }
}
