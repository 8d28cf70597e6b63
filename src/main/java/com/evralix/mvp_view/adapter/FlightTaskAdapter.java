/*
 * Lists saved route plans as swipeable rows that show name, creation time and completion percent,
 * with copy and delete buttons in each row's slide menu. The adapter owns a copy of the plan list,
 * which setData refills together with the selected index, while setSelect only moves the
 * highlight. Both menu buttons report through one callback that receives the tapped view, so the
 * listener tells copy from delete by which view arrives.
 */
package com.evralix.mvp_view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.pro2.R;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.views.SlideItemView;
import com.evralix.views.SlideMenuListview;

import java.util.ArrayList;
import java.util.List;

public class FlightTaskAdapter extends BaseAdapter {
    private List<RoutePlanBean> taskList ;
    private Context context ;
    private OnFlightSetClickListener onFlightSetClickListener ;
    /**
     * Highlighted row. As an unset int it starts at 0, so the first row is highlighted until
     * setData or setSelect changes it.
     */
    private int index ;
    private SlideMenuListview slideMenuListview;

    public FlightTaskAdapter(Context context, List<RoutePlanBean> list, SlideMenuListview slideMenuListview) {
        this.context = context ;
        // A copy of the caller's list; later changes to the caller's list show up only through
        // setData.
        this.taskList = new ArrayList<>();
        if (list!=null){
            taskList.addAll(list);
        }
        this.slideMenuListview=slideMenuListview;
    }
    @Override
    public int getCount() {
        if (taskList == null){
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
        final ViewHolder viewHolder ;
        if (view == null){
            SlideItemView slideItemView = new SlideItemView(context);
            view = slideItemView;
            // The row content and slide menu layouts are combined in one SlideItemView, and the
            // holder reads views from both.
            slideItemView.setView(slideMenuListview, R.layout.flight_task_item,R.layout.flight_slide_mune, 106);
            viewHolder = new ViewHolder(slideItemView);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The text fields are filled only for plans that have a project and a path; otherwise the
        // row keeps whatever a recycled view last showed.
        if(taskList.get(position).getProject()!=null&&taskList.get(position).getProject().getPath()!=null){
            viewHolder.tv_taskName.setText(taskList.get(position).getProject().getProjectName());
            viewHolder.tv_creatTime.setText(getTimeFormate(taskList.get(position).getProject().getPath()));
            // The completion percent is formatted with zero decimal places before the percent sign
            // is added.
            viewHolder.tv_completePercent.setText(FormatDigitalUtil.formatDigital(taskList.get(position).getTask().getPlanPct(),0)+"%");
        }

        if (position == index) {
            viewHolder.ll_item.setBackgroundColor(context.getResources().getColor(R.color.pf_color_000000));
        }else{
            viewHolder.ll_item.setBackgroundColor(context.getResources().getColor(R.color.pf_color_00000000));
        }

        viewHolder.tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFlightSetClickListener != null) {
                    onFlightSetClickListener.click(viewHolder.tv_copy,position);
                }
            }
        });

        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFlightSetClickListener != null) {
                    onFlightSetClickListener.click(viewHolder.tv_delete,position);
                }
            }
        });

        return view;
    }


    /**
     * Splits the path into two parts: characters 0–7, a space, characters 8–9, a colon, then
     * characters 10–11, so 'AAAAAAAABBCC' becomes 'AAAAAAAA BB:CC'. An empty string returns empty;
     * any other string needs at least 12 characters or substring throws.
     */
    private String getTimeFormate(String time){
        if(time.equals("")){
            return "";
        }
        return time.substring(0,8)+" "+time.substring(8,10)+":"+time.substring(10,12);
    }

    /**
     * 设置按钮点击监听器
     */
    public void setOnFlightSetClickListener(OnFlightSetClickListener onFlightSetClickListener){
        this.onFlightSetClickListener = onFlightSetClickListener ;
    }

    /**
     * A null list is ignored, which leaves the rows and the selection unchanged. Otherwise the
     * copy is refilled, the index is set, showContent is called on the list view, and every row is
     * redrawn.
     */
    public void setData(List<RoutePlanBean> taskList, int index){
        if (taskList == null){
            return ;
        }
        this.taskList.clear();
        this.taskList.addAll(taskList);
        this.index = index ;
        slideMenuListview.showContent();
        notifyDataSetChanged();
    }

    public void setSelect(int index){
        this.index = index ;
        notifyDataSetChanged();
    }

    private class ViewHolder{
        private TextView tv_taskName ;
        private TextView tv_creatTime ;
        private TextView tv_completePercent ;
        private TextView tv_copy ;
        private TextView tv_delete;
        private RelativeLayout ll_item ;

        public ViewHolder(SlideItemView view){
            tv_taskName = (TextView) view.findViewById(R.id.tv_taskName);
            tv_creatTime = (TextView) view.findViewById(R.id.tv_creatTime);
            tv_completePercent = (TextView) view.findViewById(R.id.tv_completePercent);
            ll_item = (RelativeLayout) view.findViewById(R.id.ll_item);
            View view_menu = view.getMenu();
            tv_copy = (TextView) view_menu.findViewById(R.id.tv_copy);
            tv_delete = (TextView) view_menu.findViewById(R.id.tv_delete);
        }
    }


    public interface OnFlightSetClickListener{
        void click(View view,int position);
    }
}
