/*
 * Base class for a dark confirmation dialog with a title, scrollable content, negative and
 * positive buttons and an optional seek bar. Setters adjust texts and visibility after
 * construction. A click on either button calls the subclass callback and then dismisses the
 * dialog. The seek bar runs from 0 to 100. In flight height mode it writes the chosen height into
 * the shared UavStaticVar.Pf_FlightHei on every change, so that field holds whatever the bar last
 * showed, even if the user then taps negative.
 */
package com.evralix.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.config.UavStaticVar;
import com.evralix.pro2.R;
import com.evralix.util.StringUtils;

/**
 * 黑色弹窗
 */

public abstract class BlackGeneralDialog extends Dialog
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

  private TextView mGeneral_Title;//标题
  private TextView mNegative;
  private TextView mPositive;
  private TextView mGeneral_center_content;//描述
  private LinearLayout mll_dilaog_seekbar;
  private SeekBar mSb_Seekbar;
  private TextView mTv_SeekBar_Text;
  /**
   * Set by setShowSeekBar; selects whether seek bar changes update the flight height or only the
   * label.
   */
  private boolean isSetFlightHei;
  private View mView_placeholder;
  private ScrollView mScrollView;

  /**
   * 添加主题的方法要放在 super()的后面
   */
  public BlackGeneralDialog(Context context, int theme) {
    super(context, theme);
    initView();
  }

  private void initView() {
    setContentView(R.layout.black_general_title_dialog);
    mGeneral_Title = (TextView) findViewById(R.id.general_title);
    mScrollView = (ScrollView) findViewById(R.id.scrollview);
    mView_placeholder = findViewById(R.id.view_placeholder);
    mGeneral_center_content = (TextView) findViewById(R.id.general_center_content);
    mNegative = (TextView) findViewById(R.id.general_negative);
    mPositive = (TextView) findViewById(R.id.general_positive);
    mNegative.setOnClickListener(this);
    mPositive.setOnClickListener(this);

    mll_dilaog_seekbar = (LinearLayout) findViewById(R.id.ll_black_dialog_seekbar);
    mSb_Seekbar = (SeekBar) findViewById(R.id.sb_black_dialog_seekbar);
    mTv_SeekBar_Text = (TextView) findViewById(R.id.tv_dialog_seekbar_text);

    // Progress starts at 0 with a maximum of 100; the bar's container is made visible only by
    // setShowSeekBar.
    mSb_Seekbar.setMax(100);
    mSb_Seekbar.setProgress(0);
    mSb_Seekbar.setOnSeekBarChangeListener(this);
  }

  public void setPositiveButtonText(int id) {
    mPositive.setText(id);
  }

  public void setPositiveButtonText(String content) {
    mPositive.setText(content);
  }

  public void setNegativeButtonText(int id) {
    mNegative.setText(id);
  }

  public void setNegativeButtonText(String content) {
    mNegative.setText(content);
  }

  public void setTitleText(String title) {
    mGeneral_Title.setText(title);
  }

  public void setNoTitle() {
    mGeneral_Title.setVisibility(View.GONE);
  }

  public void setTitleText(int id) {
    mGeneral_Title.setText(id);
  }

  public void setContentText(String content) {
    mGeneral_center_content.setText(content);
  }

  public void setContentText(int id) {
    mGeneral_center_content.setText(id);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.general_negative:
        negativeOnClick();
        dismiss();
        break;
      case R.id.general_positive:
        positiveOnClick();
        dismiss();
        break;
      // Clicks from any other view only dismiss, with no callback.
      default:
        dismiss();
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    if (isSetFlightHei) {
      // The height is 20 plus progress, so the bar covers 20 to 120; progress 45 stores 65.
      UavStaticVar.Pf_FlightHei = (short) (20 + i);
      mTv_SeekBar_Text.setText(UavStaticVar.Pf_FlightHei + StringUtils.getUnit());
    } else {
      // Outside flight height mode, the label shows the raw progress from 0 to 100.
      mTv_SeekBar_Text.setText(i + StringUtils.getUnit());
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  public void setContentGravity(int i) {
    mGeneral_center_content.setGravity(i);
  }

  /**
   * 描述：控件隐藏、现实的问题.
   */
  public void setOnlyButton() {
    // Hides the negative button and the spacer beside it, so only the positive button remains.
    mView_placeholder.setVisibility(View.GONE);
    mNegative.setVisibility(View.GONE);
  }

  /**
   * In flight height mode the bar's progress is moved to 30, so the label and the height both
   * read 50 until the user drags the bar.
   */
  public void setShowSeekBar(boolean isSetFlightHei) {
    // The flag must be set before setProgress, because moving the bar from 0 to 30 calls
    // onProgressChanged, which reads it.
    this.isSetFlightHei = isSetFlightHei;
    mll_dilaog_seekbar.setVisibility(View.VISIBLE);
    if (this.isSetFlightHei) {
      mSb_Seekbar.setProgress(30);
      UavStaticVar.Pf_FlightHei = (short) (20 + mSb_Seekbar.getProgress());
      mTv_SeekBar_Text.setText(UavStaticVar.Pf_FlightHei + StringUtils.getUnit());
    } else {
      mTv_SeekBar_Text.setText(0 + StringUtils.getUnit());
    }
  }

  public void setScrollViewHight(int i) {
    // The height is in pixels and replaces whatever height the layout gave the scroll view.
    ViewGroup.LayoutParams layoutParams = mScrollView.getLayoutParams();
    layoutParams.height = i;
    mScrollView.setLayoutParams(layoutParams);
  }

  /**
   * positive点击事件
   */
  public abstract void positiveOnClick();

  /**
   * negative点击事件
   */
  public abstract void negativeOnClick();
}
