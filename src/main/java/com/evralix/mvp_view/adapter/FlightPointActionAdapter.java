/*
 * Lists the actions attached to one route waypoint as swipeable rows, each with a delete menu
 * behind it, and reports edits back through ActionItemListener. The adapter keeps its own copy of
 * the action list, which only setData refreshes, and one selected position that setSelectIndex
 * toggles. On every bind, getView maps the action name to a label and to the extra controls that
 * show. It then tells the listener whether that row's angle marker should show, and rewires the
 * slider and click handlers so they carry the row's current position.
 */
package com.evralix.mvp_view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.pro2.R;
import com.evralix.routeplanning.EnumPointAction;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.views.ForbidClickSeekBar;
import com.evralix.views.SlideItemView;
import com.evralix.views.SlideMenuListview;

import java.util.ArrayList;
import java.util.List;

public class FlightPointActionAdapter extends BaseAdapter {
    private Context context ;
    private SlideMenuListview slideMenuListview;
    /**
     * Position of the row whose rotation slider is open; -1 means no row.
     */
    private int index  = -1 ;
    private ActionItemListener actionItemListener ;
    /**
     * The adapter's own copy of the actions; it is never null, because the constructor creates it
     * and setData refills it in place.
     */
    private List<RoutePlanBean.subActionBean> subAction;
    public FlightPointActionAdapter(Context context, List<RoutePlanBean.subActionBean> subAction, SlideMenuListview slideMenuListview) {
        this.context = context;
        // Because the list is copied rather than kept, later edits to the caller's list reach the
        // adapter only through setData; a null argument gives an empty list.
        this.subAction = new ArrayList<>();
        if (subAction!=null){
            this.subAction.addAll(subAction);
        }
        this.slideMenuListview = slideMenuListview ;
    }

    @Override
    public int getCount() {
        if(subAction == null) {
            return 0;
        }
        return subAction.size();
    }

    @Override
    public Object getItem(int position) {
        return subAction.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null){
            // Fresh rows are built as a SlideItemView with the action layout as content and the
            // delete menu layout behind it, and the holder looks views up in both.
            SlideItemView slideItemView =new SlideItemView(context);
            convertView = slideItemView;
            slideItemView.setView(slideMenuListview, R.layout.flight_action_item_layout,R.layout.flight_action_slide_mune, Gravity.TOP | Gravity.RIGHT);
            viewHolder = new ViewHolder(slideItemView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //连续动作不用
        viewHolder.iv_action_order.setVisibility(View.GONE);
        //编号
        viewHolder.tv_number_action.setText((position+1) + ".");
        //动作名称
        if (subAction.get(position).getName().equals(EnumPointAction.Hover.getPointActionName())) {
            // Each of the five known action names sets a label and whether the angle spread icon
            // shows, and only rotation keeps the icon visible; a name matching none of them leaves
            // both as the recycled row last had them.
            viewHolder.tv_action_name.setText(context.getString(R.string.flight_type_stop));
            viewHolder.iv_action_angle_spread.setVisibility(View.GONE);
        } else if(subAction.get(position).getName().equals(EnumPointAction.Rotation.getPointActionName())) {
            viewHolder.tv_action_name.setText(context.getString(R.string.flight_fly_rotation));
            viewHolder.iv_action_angle_spread.setVisibility(View.VISIBLE);
        }else if(subAction.get(position).getName().equals(EnumPointAction.TakePhoto.getPointActionName())){
            viewHolder.tv_action_name.setText(context.getString(R.string.Label_camera));
            viewHolder.iv_action_angle_spread.setVisibility(View.GONE);
        }else if(subAction.get(position).getName().equals(EnumPointAction.startRecord.getPointActionName())){
            viewHolder.tv_action_name.setText(context.getString(R.string.flight_action_video));
            viewHolder.iv_action_angle_spread.setVisibility(View.GONE);
        }else if(subAction.get(position).getName().equals(EnumPointAction.EndRecord.getPointActionName())){
            viewHolder.tv_action_name.setText(context.getString(R.string.flight_action_Stop_video));
            viewHolder.iv_action_angle_spread.setVisibility(View.GONE);
        }
        // Only hover rows show the tappable duration, which is the param followed by 's', so a
        // param of 5 reads '5s'.
        if(subAction.get(position).getName().equals(EnumPointAction.Hover.getPointActionName())){
            viewHolder.tv_flight_point_action_item.setVisibility(View.VISIBLE);
            viewHolder.tv_flight_point_action_item.setText(subAction.get(position).getPram()+"s");
        }else {
            viewHolder.tv_flight_point_action_item.setVisibility(View.GONE);
        }
        // Only rotation rows show the angle text, which is the param followed by a degree sign, so
        // 90 reads '90°'.
        if (subAction.get(position).getName().equals(EnumPointAction.Rotation.getPointActionName())){
            viewHolder.tv_rotate.setVisibility(View.VISIBLE);
            viewHolder.tv_rotate.setText(subAction.get(position).getPram()+"°");
        }else {
            viewHolder.tv_rotate.setVisibility(View.GONE);
        }
        //条
        if (position==index && subAction.get(position).getName().equals(EnumPointAction.Rotation.getPointActionName())) {
            // The slider opens only when this row is the selected index and is also a rotation; a
            // selected hover row stays closed. The listener is told the marker state for every row
            // bound, so it hears it on every redraw, not only when the state changes.
            viewHolder.sb_set_rotate.setVisibility(View.VISIBLE);
            if (actionItemListener != null) {
                actionItemListener.isShowAngleMarker(true,position);
            }
        }else{
            viewHolder.sb_set_rotate.setVisibility(View.GONE);
            if (actionItemListener != null) {
                actionItemListener.isShowAngleMarker(false,position);
            }
        }
        // Listeners are replaced on every bind because a recycled holder may have served another
        // position, and each captured position must match the row now shown.
        viewHolder.sb_set_rotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label treats progress as a percent of a full turn in integer math: progress
                // 25 gives 25*360/100 = 90°, and progress 33 gives 118°.
                viewHolder.tv_rotate.setText((progress*360/100)+"°");
                if (actionItemListener != null) {
                    // This fires on every progress change, because fromUser is not checked; the
                    // float form 33/100f*360 = 118.8 truncates to the same 118 as the label.
                    actionItemListener.setAngle((int) (seekBar.getProgress()/100f*360),position);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (actionItemListener != null) {
                    // Reports the final angle once the drag ends, using the same conversion as the
                    // live updates.
                    actionItemListener.stopSetAngle((int) (seekBar.getProgress()/100f*360),position);
                }
            }
        });
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionItemListener != null) {
                    actionItemListener.delete(position);
                }
            }
        });
        viewHolder.tv_flight_point_action_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionItemListener != null) {
                    // Hands the listener the tapped duration view along with the position.
                    actionItemListener.selectTime(viewHolder.tv_flight_point_action_item,position);
                }
            }
        });
        viewHolder.iv_action_angle_spread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the icon's own selected state flips here; the adapter index and the slider
                // change only through setSelectIndex.
                if (viewHolder.iv_action_angle_spread.isSelected()){
                    viewHolder.iv_action_angle_spread.setSelected(false);
                } else {
                    viewHolder.iv_action_angle_spread.setSelected(true);
                }
                if (actionItemListener != null) {
                    actionItemListener.itemClick(position);
                }
            }
        });
        return convertView;
    }

    public void setData(List<RoutePlanBean.subActionBean> subAction){
        // A null list is ignored and the current rows stay. Otherwise the copy is refilled in
        // place, showContent is called on the list view, and all rows are redrawn.
        if(subAction==null){
            return;
        }
        this.subAction.clear();
        this.subAction.addAll(subAction);
        slideMenuListview.showContent();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView tv_number_action;
        private TextView tv_action_name;
        private TextView tv_flight_point_action_item;
        private ImageView iv_action_order;
        protected ForbidClickSeekBar sb_set_rotate;
        private TextView tv_rotate;
        private LinearLayout ll_action_item;
        private ImageView iv_action_angle_spread;
        private TextView tv_delete;

        public ViewHolder(SlideItemView view){
            // Every lookup except the delete button searches the row content; the delete button
            // comes from the menu view that getMenu returns.
            tv_number_action=(TextView) view.findViewById(R.id.tv_number_action);
            tv_action_name=(TextView) view.findViewById(R.id.tv_action_name);
            tv_flight_point_action_item=(TextView) view.findViewById(R.id.tv_flight_point_action_item);
            iv_action_order=(ImageView) view.findViewById(R.id.iv_action_order);
            sb_set_rotate = (ForbidClickSeekBar) view.findViewById(R.id.sb_set_rotate);
            tv_rotate = (TextView) view.findViewById(R.id.tv_rotate);
            ll_action_item = (LinearLayout) view.findViewById(R.id.ll_action_item);
            iv_action_angle_spread = (ImageView) view.findViewById(R.id.iv_action_angle_spread);
            View view_menu = view.getMenu();
            tv_delete = (TextView) view_menu.findViewById(R.id.tv_delete);
        }
    }

    /**
     * Setting a new index redraws all rows, which opens or closes the slider per the rule in
     * getView; selecting the open row again clears the index.
     */
    public void setSelectIndex(int position){
            index = (position == index) ? -1 : position ;
            notifyDataSetChanged();
    }

    public void setActionItemListener(ActionItemListener actionItemListener) {
        this.actionItemListener = actionItemListener;
    }

    /**
     * Callbacks for row events; each position passed is the row's index in the adapter's own copy
     * of the list.
     */
    public interface ActionItemListener {
        void setAngle(int angle, int position);

        void stopSetAngle(int angle, int position);

        void isShowAngleMarker(boolean isShow,int position);

        void delete(int position);

        void selectTime(TextView view,int position);

        void itemClick(int position);
    }
}
