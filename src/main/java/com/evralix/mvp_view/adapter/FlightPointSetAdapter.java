/*
 * Shows a route's waypoints as rows of number, height, speed, gimbal pitch and action count, and
 * highlights one selected row. The list is held by reference, not copied, and the redraw that
 * setdata or setSelectIndex triggers is what refreshes the rows. For height, speed and pitch, a
 * zero UI flag in the waypoint's common settings switches the cell to the flight_comment
 * placeholder in pf_color_dddddd; otherwise the value is shown in pf_color_cf5a07. Taps on the
 * settings icon go out through SetPointClickListener with the row position.
 */
package com.evralix.mvp_view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.pro2.R;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.util.UnitChnageUtils;

import java.util.List;

public class FlightPointSetAdapter extends BaseAdapter {
    // 航点列表
    private List<RoutePlanBean.PlacemarkBean> taskList ;
    private Context context ;

    private UnitChnageUtils unitChnageUtils;
    /**
     * Highlighted row; -1 highlights no row.
     */
    private int index = -1 ;

    private SetPointClickListener setPointClickListener ;
    public FlightPointSetAdapter(Context context, List<RoutePlanBean.PlacemarkBean> taskList) {
        this.context = context ;
        this.taskList = taskList ;
        // One converter instance is reused for the speed text of every row.
        unitChnageUtils=new UnitChnageUtils();
    }
    @Override
    public int getCount() {
        if (taskList == null) {
            return 0 ;
        }
        return taskList.size();
    }

    @Override
    public Object getItem(int i) {
        return taskList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHoler viewHoler ;
        if (view == null){
            viewHoler = new ViewHoler() ;
            view = View.inflate(context, R.layout.flight_point_set_item_layout,null);
            viewHoler.tv_flight_number = (TextView) view.findViewById(R.id.tv_flight_number);
            viewHoler.tv_flight_height = (TextView) view.findViewById(R.id.tv_flight_height);
            viewHoler.tv_flight_speed = (TextView) view.findViewById(R.id.tv_flight_speed);
            viewHoler.tv_flight_clound_angle = (TextView) view.findViewById(R.id.tv_flight_clound_angle);
            viewHoler.tv_flight_action = (TextView) view.findViewById(R.id.tv_flight_action);
            viewHoler.iv_point_set = (ImageView) view.findViewById(R.id.iv_point_set);
            viewHoler.rl_flight_point_item = (RelativeLayout) view.findViewById(R.id.rl_flight_point_item);
            view.setTag(viewHoler);
        } else {
            viewHoler = (ViewHoler) view.getTag();
        }
        //编号
        viewHoler.tv_flight_number.setText(String.valueOf(position+1));
        //高度
        if (taskList.get(position).getCommon()!=null&&taskList.get(position).getCommon().getUiHeight()==0){
            viewHoler.tv_flight_height.setTextColor(context.getResources().getColor(R.color.pf_color_dddddd));
            viewHoler.tv_flight_height.setText(context.getString(R.string.flight_comment));
        }else {
            viewHoler.tv_flight_height.setTextColor(context.getResources().getColor(R.color.pf_color_cf5a07));
            // Height is the third comma-separated field of the coordinates, truncated toward zero,
            // so '<lon>,<lat>,35.7' shows '35m'; a string with fewer than three fields throws.
            int height= (int)Float.parseFloat(taskList.get(position).getCoordinates().split(",")[2]);
            viewHoler.tv_flight_height.setText(height+"m");
        }
        //速度
        if (taskList.get(position).getCommon()!=null&&taskList.get(position).getCommon().getUiSpeed()==0){
            viewHoler.tv_flight_speed.setTextColor(context.getResources().getColor(R.color.pf_color_dddddd));
            viewHoler.tv_flight_speed.setText(context.getString(R.string.flight_comment));
        }else {
            viewHoler.tv_flight_speed.setTextColor(context.getResources().getColor(R.color.pf_color_cf5a07));
            // The speed text, unit included, comes entirely from UnitChnageUtils.
            viewHoler.tv_flight_speed.setText(unitChnageUtils.getUnitSpeedString(taskList.get(position).getSpeed()));
        }
        //云台俯仰角
        if (taskList.get(position).getCommon()!=null&&taskList.get(position).getCommon().getUiGimbalAngle()==0){
            viewHoler.tv_flight_clound_angle.setTextColor(context.getResources().getColor(R.color.pf_color_dddddd));
            viewHoler.tv_flight_clound_angle.setText(context.getString(R.string.flight_comment));
        }else {
            // The stored angle is negated for display, so 75 shows '-75°' and -30 shows '30°'.
            viewHoler.tv_flight_clound_angle.setTextColor(context.getResources().getColor(R.color.pf_color_cf5a07));
            //地图上的+75就是现实中的-75 所以给adapter的要求是-75 测试才会通过 ，这里需要注意一下
            viewHoler.tv_flight_clound_angle.setText(-taskList.get(position).getGimbalAngle() + "°");
        }

        //航点选中
        if (index == position) {
           // Selection is painted as a background color, and the else branch resets it so a
           // recycled row does not keep the highlight.
           viewHoler.rl_flight_point_item.setBackgroundColor(context.getResources().getColor(R.color.pf_color_000000));
        }else{
            viewHoler.rl_flight_point_item.setBackgroundColor(context.getResources().getColor(R.color.pf_color_00000000));
        }
        //动作数
        viewHoler.tv_flight_action.setText(context.getString(R.string.flight_actions_number, taskList.get(position).getActionsbean().getSubAction().size()));

        // The click listener is reset on each bind so the reported position matches the row now
        // shown.
        viewHoler.iv_point_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (setPointClickListener != null){
                    setPointClickListener.iconClick(position);
                }
            }
        });

        return view;
    }


    /**
     * Keeps the given list reference and selects its last row: four waypoints give index 3, an
     * empty list gives -1, and null gives -1 with zero rows.
     */
    public void setdata(List<RoutePlanBean.PlacemarkBean> list){
        taskList = list ;
        if (list==null){
            index = -1 ;
        }else {
            index = taskList.size() - 1;
        }
        notifyDataSetChanged();
    }

    /**
     * There is no bounds check; a position outside the list leaves every row unhighlighted.
     */
    public void setSelectIndex(int position){
        this.index = position ;
        notifyDataSetChanged();
    }

    public void SetSetPointClickListener(SetPointClickListener setPointClickListener){
        this.setPointClickListener = setPointClickListener ;
    }

    class ViewHoler{
        private TextView tv_flight_number ;
        private TextView tv_flight_height ;
        private TextView tv_flight_speed ;
        private TextView tv_flight_clound_angle ;
        private TextView tv_flight_action ;
        private RelativeLayout rl_flight_point_item ;
        private ImageView iv_point_set ;
    }
    public interface SetPointClickListener{
        void iconClick(int postion);
    }
}
