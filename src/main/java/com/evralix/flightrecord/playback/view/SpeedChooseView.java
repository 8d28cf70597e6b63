/*
 * Shows the playback speed choices as a focusable popup list tied to an anchor view, and from
 * Lollipop on opens it with a circular reveal centred on that anchor. The constructor fills the
 * label array, inflates the layout, and wires up the adapter and the click handler. showOnAnchor
 * then shows the popup and posts the reveal. A row click turns the row position into a
 * PlayMultiple through PlayMultiple.get, reports it to the listener and dismisses the popup, so
 * the listener has to be set before the first click.
 */
package com.evralix.flightrecord.playback.view;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.flightrecord.R;
import com.evralix.flightrecord.playback.model.PlayMultiple;

/**
 * 播放时选择倍速View
 */

public class SpeedChooseView extends RelativePopupWindow {

    private int popupWidth;
    private int popupHeight;
    private ListView mSpeedListView;
    private Context mContext;
    private String[] mSpeedArray;
    private OnSpeedChooseListener mOnSpeedChooseListener;
    private View parentView;

    public SpeedChooseView(Context context) {
        mContext = context;
        // initData has to run before initView, because setAdapter in initView makes the list read
        // mSpeedArray through the adapter.
        initData();
        initView(context);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            setAnimationStyle(0); //不设置动画的方式，使用圆形显示动画效果
        }
    }

    private void initData() {
        // These labels are only for display; the chosen value comes from
        // PlayMultiple.get(position), so this order must stay aligned with that lookup.
        mSpeedArray = new String[]{"0.5X","1X","2X","4X","8X","16X"};
    }

    public void setOnSpeedChooseListener(OnSpeedChooseListener listener){
        mOnSpeedChooseListener = listener;
    }

    private void initView(Context context) {
        parentView = View.inflate(context, R.layout.view_speed_choose, null);
        setContentView(parentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSpeedListView = (ListView) parentView.findViewById(R.id.speed_choose_listview);
        mSpeedListView.setAdapter(new SpeedAdapter());
        mSpeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOnSpeedChooseListener.onSpeedChoose(PlayMultiple.get(position));
                dismiss();
            }
        });
    }

    @Override
    public void showOnAnchor(@NonNull View anchor, int vertPos, int horizPos, int x, int y, boolean fitInScreen) {
        super.showOnAnchor(anchor, vertPos, horizPos, x, y, fitInScreen);
        // The reveal starts only after super has shown the popup, since it needs the content view
        // attached and placed on screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            circularReveal(anchor);
    }

    @TargetApi(21)
    private void circularReveal(@NonNull final View anchor){
        final View contentView = getContentView();
        // Posting waits until the popup's layout pass is done, so getLocationOnScreen and the
        // anchor's size give real positions.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                int[] anchor_location = new int[2];
                contentView.getLocationOnScreen(location);
                anchor.getLocationOnScreen(anchor_location);
                // cx and cy are the anchor's centre in the content view's own coordinates; they
                // can be negative or larger than the view when the anchor lies outside the popup.
                int cx = anchor_location[0] - location[0] + anchor.getWidth() / 2;
                int cy = anchor_location[1] - location[1] + anchor.getHeight() / 2;
                contentView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
                // The radius reaches the farthest corner from the centre so the circle covers the
                // whole view: for a 200 by 300 view with cx 40 and cy 280, max(40,160) and
                // max(280,20) give hypot(160,280), about 322.5.
                float finalRadius = (float) Math.hypot(Math.max(cx,contentView.getMeasuredWidth() - cx),Math.max(cy,contentView.getMeasuredHeight() - cy));
                Animator animator = ViewAnimationUtils.createCircularReveal(contentView, cx, cy, 0, finalRadius);
                // Length of the reveal in milliseconds.
                animator.setDuration(500);
                animator.start();
            }
        });
    }

    /**
     * 对话框倍速选择接口
     */
    interface OnSpeedChooseListener{
        /**
         * Gets the speed picked from the list; it is called before the popup is dismissed.
         */
        void onSpeedChoose(PlayMultiple speed);
    }

    class SpeedAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mSpeedArray.length;
        }

        @Override
        public Object getItem(int i) {
            return mSpeedArray[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View speedItemView = LayoutInflater.from(mContext).inflate(R.layout.item_speed_choose, null);
            TextView speedTextView = (TextView) speedItemView.findViewById(R.id.speed_textview);
            speedTextView.setText(mSpeedArray[i]);
            return speedItemView;
        }
    }
}
