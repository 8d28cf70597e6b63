/*
 * A white dialog built in code: the constructor calls initView, which stacks a title, a hidden
 * image, a scrolling message and a row with a negative and a positive button into one vertical
 * LinearLayout. The setters then change the text, visibility and size of these views. Every button
 * click goes through onClick, which calls the subclass's positiveOnClick or negativeOnClick and
 * then dismisses the dialog.
 */
package com.evralix.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evralix.pro2.R;

/**
 * 通用弹窗（白色）：标题、可选图片、可滚动的描述、取消/确定两个按钮。
 * 黑色带 SeekBar 的版本见 BlackGeneralDialog。
 */

public abstract class GeneralDialog extends Dialog implements View.OnClickListener {

  private TextView mGeneral_Title;//标题
  private ImageView mDialog_Pic;//图片
  private TextView mNegative;
  private TextView mPositive;
  private TextView mGeneral_center_content;//描述
  /**
   * Thin vertical divider between the two buttons; it is hidden together with the negative button.
   */
  private View mView_placeholder;
  private ScrollView mScrollView;

  /**
   * 添加主题的方法要放在 super()的后面
   */
  public GeneralDialog(Context context, int theme) {
    super(context, theme);
    // The views are built right after super, so every setter can be called as soon as the
    // constructor returns, before show().
    initView();
  }

  private void initView() {
    Context context = getContext();
    int pad = dp(16);

    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(Color.WHITE);

    mGeneral_Title = new TextView(context);
    mGeneral_Title.setId(R.id.general_title);
    mGeneral_Title.setGravity(Gravity.CENTER);
    mGeneral_Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    mGeneral_Title.setPadding(pad, pad, pad, 0);
    root.addView(mGeneral_Title, matchWrap());

    mDialog_Pic = new ImageView(context);
    // The image starts gone, so it takes no space until setDialogPic makes it visible.
    mDialog_Pic.setVisibility(View.GONE);
    LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    picParams.gravity = Gravity.CENTER_HORIZONTAL;
    picParams.topMargin = pad;
    root.addView(mDialog_Pic, picParams);

    mScrollView = new ScrollView(context);
    mScrollView.setId(R.id.scrollview);
    mScrollView.setPadding(pad, pad, pad, pad);
    mGeneral_center_content = new TextView(context);
    mGeneral_center_content.setId(R.id.general_center_content);
    mGeneral_center_content.setGravity(Gravity.CENTER);
    // The message sits inside a ScrollView, so long text scrolls within the dialog, and
    // setScrollViewHeight can fix the height of that area.
    mScrollView.addView(mGeneral_center_content, matchWrap());
    root.addView(mScrollView, matchWrap());

    LinearLayout buttons = new LinearLayout(context);
    buttons.setOrientation(LinearLayout.HORIZONTAL);
    mNegative = createButton(R.id.general_negative, android.R.string.cancel);
    // Both buttons have width 0 and weight 1, so they split the row equally whatever the length of
    // their text.
    buttons.addView(mNegative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    mView_placeholder = new View(context);
    mView_placeholder.setId(R.id.view_placeholder);
    mView_placeholder.setBackgroundColor(Color.LTGRAY);
    // The divider is 1 dp wide and as tall as the row.
    buttons.addView(mView_placeholder, new LinearLayout.LayoutParams(dp(1), ViewGroup.LayoutParams.MATCH_PARENT));
    mPositive = createButton(R.id.general_positive, android.R.string.ok);
    buttons.addView(mPositive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    root.addView(buttons, matchWrap());

    setContentView(root);
  }

  private TextView createButton(int id, int text) {
    TextView button = new TextView(getContext());
    button.setId(id);
    button.setText(text);
    button.setGravity(Gravity.CENTER);
    int pad = dp(12);
    button.setPadding(pad, pad, pad, pad);
    // Both buttons share the dialog as their listener, and onClick tells them apart by the ids set
    // here.
    button.setOnClickListener(this);
    return button;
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

  public void setTitleText(int id) {
    mGeneral_Title.setText(id);
  }

  public void setNoTitle() {
    mGeneral_Title.setVisibility(View.GONE);
  }

  public void setContentText(String content) {
    mGeneral_center_content.setText(content);
  }

  public void setContentText(int id) {
    mGeneral_center_content.setText(id);
  }

  public void setContentGravity(int gravity) {
    mGeneral_center_content.setGravity(gravity);
  }

  /**
   * 在标题下显示一张图片
   */
  public void setDialogPic(int resId) {
    mDialog_Pic.setImageResource(resId);
    mDialog_Pic.setVisibility(View.VISIBLE);
  }

  /**
   * 只显示描述和按钮（没有标题和图片）
   */
  public void setOnlycontent() {
    mGeneral_Title.setVisibility(View.GONE);
    // This also hides an image that setDialogPic has already shown.
    mDialog_Pic.setVisibility(View.GONE);
  }

  /**
   * 描述：控件隐藏、现实的问题.只保留确定按钮
   */
  public void setOnlyButton() {
    // The divider is hidden too, so the positive button fills the row by its weight alone.
    mView_placeholder.setVisibility(View.GONE);
    mNegative.setVisibility(View.GONE);
  }

  /**
   * 弹窗宽度，单位像素
   */
  public void setGeneralDialogWidth(int width) {
    Window window = getWindow();
    if (window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      // The width is in pixels, so callers working in dp convert first, for example with
      // ViewUtils.dip2px.
      params.width = width;
      window.setAttributes(params);
    }
  }

  /**
   * 描述区域（可滚动）的高度，单位像素
   */
  public void setScrollViewHeight(int height) {
    // The ScrollView was added with params in initView, so they exist here. With a fixed height,
    // the message scrolls once it is taller than that height.
    ViewGroup.LayoutParams layoutParams = mScrollView.getLayoutParams();
    layoutParams.height = height;
    mScrollView.setLayoutParams(layoutParams);
  }

  /**
   * 描述区域左右的内边距，单位像素
   */
  public void setScrollViewPadding(int padding) {
    // Only left and right change; the 16 dp top and bottom padding from initView is kept.
    mScrollView.setPadding(padding, mScrollView.getPaddingTop(), padding, mScrollView.getPaddingBottom());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.general_negative:
        // The subclass callback runs before dismiss, so it runs while the dialog is still showing.
        negativeOnClick();
        dismiss();
        break;
      case R.id.general_positive:
        positiveOnClick();
        dismiss();
        break;
      default:
        dismiss();
    }
  }

  private int dp(float dp) {
    // Same rounding as ViewUtils.dip2px: 16 dp at density 3 is 48 + 0.5, so 48 px.
    return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
  }

  private static LinearLayout.LayoutParams matchWrap() {
    return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
