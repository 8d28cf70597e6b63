/*
 * Shows two drop-down popups anchored to a given view. One is a horizontal list of camera mode
 * names from a string-array resource, and the other is a pair of buttons that send the
 * one-key-back or vertical-landing command. Both popups are full width and focusable, and a touch
 * outside closes them. Every call builds a new window and overwrites popupWindow. The class is
 * itself the click listener for the two buttons, and an inner RecyclerView adapter and view holder
 * render the mode list.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ViewUtils;

/**
 * 相机选择模式的popwindow 和返航/降落操作的展开悬浮窗
 */
public class CameraPopWindow implements View.OnClickListener{

    private PopupWindow popupWindow;
    private Context context;
    private ImageButton courseReversal,hand;

    public CameraPopWindow(Context context) {
        this.context = context;
    }

    public void createPopWindow_CameraSet(View view){
        View parentView = LayoutInflater.from(context).inflate(R.layout.layout_select_model_popwindow,null);
        RecyclerView recyclerView = parentView.findViewById(R.id.recyclerView_camera_selectMode);

        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        //data
        String[] data = context.getResources().getStringArray(R.array.CameraSelectModes);
        PopwindowAdapter adapter = new PopwindowAdapter(data);
        recyclerView.setAdapter(adapter);

        // focusable true lets the popup take input; a background drawable is set so that
        // setOutsideTouchable can close it on a touch outside.
        popupWindow = new PopupWindow(parentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int offX = 0;
        // A negative y offset lifts the popup from the anchor's bottom edge by the item-height
        // dimension plus ViewUtils.dip2px(context, 16).
        int offY = -context.getResources().getDimensionPixelOffset(R.dimen.height_popWin_item) - ViewUtils.dip2px(context,16);
        popupWindow.showAsDropDown(view,offX,offY);
    }
    public void createPopWindow_land(View view){
        View land_view = LayoutInflater.from(context).inflate(R.layout.layout_popwin_land,null);
        courseReversal = land_view.findViewById(R.id.iv_courseReversal);
        hand = land_view.findViewById(R.id.iv_hand);

        courseReversal.setOnClickListener(this);//一键返航

        hand.setOnClickListener(this);//垂直降落

        popupWindow = new PopupWindow(land_view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int offX = 0;
        int offY = -context.getResources().getDimensionPixelOffset(R.dimen.height_popWin_item) - ViewUtils.dip2px(context,16);
        // Uses the same lift as the mode list, so both popups sit at the same height over the
        // anchor.
        popupWindow.showAsDropDown(view,offX,offY);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_courseReversal:
                GduApplication.getSingleApp().gduCommunication.oneKeyBack(new SocketCallBack() {
                    @Override
                    public void callBack(byte b, GduFrame gduFrame) {

                    }
                });
                break;
            case R.id.iv_hand:
                GduApplication.getSingleApp().gduCommunication.verticalLanding(new SocketCallBack() {
                    @Override
                    public void callBack(byte b, GduFrame gduFrame) {

                    }
                });
                break;
        }
    }

    class PopwindowAdapter extends RecyclerView.Adapter<PopWindowViewHolder>{
        private String[] args;
        /**
         * No code here assigns it, so it keeps its default 0 and the first item is the one drawn
         * as selected.
         */
        private int selectPositon;

        public PopwindowAdapter(String[] args){
            this.args = args;
        }
        @Override
        public PopWindowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_popwindow_camera,parent,false);
            return new PopWindowViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PopWindowViewHolder holder, int position) {
            // Only the last position hides its divider; other positions leave it as inflated.
            if (position == args.length -1){//最后一个项目,分割线不显示
                holder.space.setVisibility(View.GONE);
            }
            if (selectPositon == position){//选中文本下方出现下划线
                Drawable drawable = context.getResources().getDrawable(R.drawable.line_popwindow_cameraset);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first; without bounds the underline would not appear.
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                holder.textView.setCompoundDrawables(null, null, null, drawable);
                holder.textView.setTextColor(context.getResources().getColor(R.color.colorSelectCameraModel));
            }else{
                holder.textView.setCompoundDrawables(null,null,null,null);
                holder.textView.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }
            holder.textView.setText(args[position]);
        }

        @Override
        public int getItemCount() {
            return args.length;
        }
    }
    /**
     * Holds the item's text and its divider view, found once per inflated item so onBindViewHolder
     * reuses them.
     */
    class PopWindowViewHolder extends RecyclerView.ViewHolder{

        TextView textView;
        View space;
        public PopWindowViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_item_popwindow_camera);
            space = itemView.findViewById(R.id.devide_popwindow_camera);
        }
    }
}
