/*
 * Shows a full-width, white-backed popup that displays a lost position as "longitude, latitude"
 * text. The constructor first inflates the layout and finds the position label. It then installs
 * the layout as content and sets size, focus, animation and a touch handler, so setLostPosition
 * works only after construction. Tapping the region above the inner layout dismisses the popup.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.evralix.pro2.R;

public class FindDronePopWindow extends PopupWindow implements View.OnClickListener {

    private View mPopView;
    private LatLng mLostPosition;
    private TextView tv_lost_position;
    private OnItemClickListener mListener;

    public FindDronePopWindow(Context mContext) {
        super(mContext);
        init(mContext);
        setPopupWindow();
    }

    private void init(Context mContext) {
        mPopView = LayoutInflater.from(mContext).inflate(R.layout.find_drone_popup_window, null);
        tv_lost_position = (TextView) mPopView.findViewById(R.id.tv_lost_position);

    }

    /**
     * Keeps the position and writes longitude before latitude, so longitude 113.9 and latitude
     * 22.5 show as "113.9, 22.5".
     */
    public void setLostPosition(LatLng lostPosition) {
        this.mLostPosition = lostPosition;
        tv_lost_position.setText(mLostPosition.longitude + ", " + mLostPosition.latitude);
    }
    /**
     * Overload for the other map library's coordinate type; it only updates the label text, in the
     * same longitude-first order.
     */
    public void setLostPosition(com.google.android.gms.maps.model.LatLng latLng) {
        tv_lost_position.setText(latLng.longitude + ", " + latLng.latitude);
    }

    private void setPopupWindow() {
        this.setContentView(this.mPopView);
        // mPopView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        this.mPopView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The inner layout's top edge, in the content view's coordinates, marks the
                // dismiss boundary: a release at y 80 with a top of 120 closes the popup, and a
                // release at y 150 does not.
                int height = mPopView.findViewById(R.id.id_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch on the content view is reported as handled here, whether or not it
                // dismisses.
                return true;
            }
        });
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        this.setBackgroundDrawable(dw);
    }

    public void setOnItemClickListener(FindDronePopWindow.OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void setOnItemClick(View v);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.setOnItemClick(v);
        }
    }

}
