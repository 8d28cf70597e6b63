/*
 * Backs a DragListView with a waypoint's list of actions. DragListView calls moveItem each time
 * the dragged row passes over another row, and calls onDragEnd when the finger lifts, which hands
 * the final position to the listener. moveItem rotates the caller's list through subList views, so
 * the reordering lands in that same list, and it shifts the selected index so the selection stays
 * on the same action. Rows are numbered from their position, so every move renumbers them on the
 * next redraw.
 */
package com.evralix.views.DragListview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralix.pro2.R;
import com.evralix.routeplanning.EnumPointAction;
import com.evralix.routeplanning.RoutePlanBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Actions of a waypoint in the order they run, for a DragListView: each row shows its number and
 * action name and a handle (iv_action_order) by which it is dragged to another place. The list
 * given to setData is reordered in place, so the waypoint keeps the new order.
 */
public class DragAdapter extends BaseAdapter {

    public interface ActionItemListener {
        /** The action now at position was dragged there. */
        void itemClickDrag(int position);
    }

    private final Context context;
    private List<RoutePlanBean.subActionBean> subAction;
    /**
     * Selected row, or -1 for none.
     */
    private int index = -1;
    private ActionItemListener actionItemListener;

    public DragAdapter(Context context, List<RoutePlanBean.subActionBean> subAction) {
        this.context = context;
        // A null list becomes an empty one, so getCount and moveItem never meet null.
        this.subAction = subAction == null ? new ArrayList<RoutePlanBean.subActionBean>() : subAction;
    }

    public void setData(List<RoutePlanBean.subActionBean> subAction) {
        if (subAction == null) {
            // A null list is ignored and the old list is kept.
            return;
        }
        this.subAction = subAction;
        notifyDataSetChanged();
    }

    public void setSelectIndex(int position) {
        index = position;
        notifyDataSetChanged();
    }

    public void setActionItemListener(ActionItemListener actionItemListener) {
        this.actionItemListener = actionItemListener;
    }

    /** Moves the action at from to to, shifting the ones between; the selection moves with it. */
    void moveItem(int from, int to) {
        // Moving to the same place, or using any index out of range, leaves the list untouched.
        if (from == to || from < 0 || to < 0 || from >= subAction.size() || to >= subAction.size()) {
            return;
        }
        if (from < to) {
            // Moving down: with A,B,C,D and a move from 1 to 3, the window B,C,D rotates left to
            // C,D,B, giving A,C,D,B.
            Collections.rotate(subAction.subList(from, to + 1), -1);
        } else {
            // Moving up: from 3 to 1, the window B,C,D rotates right to D,B,C, giving A,D,B,C.
            Collections.rotate(subAction.subList(to, from + 1), 1);
        }
        if (index == from) {
            index = to;
        } else if (from < to && index > from && index <= to) {
            index--;
        } else if (from > to && index >= to && index < from) {
            index++;
        }
        notifyDataSetChanged();
    }

    void onDragEnd(int position) {
        if (actionItemListener != null) {
            actionItemListener.itemClickDrag(position);
        }
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.flight_action_item_layout, parent, false);
        }
        TextView tvNumber = (TextView) convertView.findViewById(R.id.tv_number_action);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_action_name);
        // The drag handle is shown on every row, so DragListView can start a drag from any of
        // them.
        convertView.findViewById(R.id.iv_action_order).setVisibility(View.VISIBLE);
        tvNumber.setText((position + 1) + ".");
        tvName.setText(actionName(subAction.get(position).getName()));
        // Row selection state follows index, so setSelectIndex highlights one row.
        convertView.setSelected(position == index);
        return convertView;
    }

    private String actionName(String name) {
        // Known action names are shown as localized labels; any other name is shown as it stands.
        if (EnumPointAction.Hover.getPointActionName().equals(name)) {
            return context.getString(R.string.flight_type_stop);
        } else if (EnumPointAction.Rotation.getPointActionName().equals(name)) {
            return context.getString(R.string.flight_fly_rotation);
        } else if (EnumPointAction.TakePhoto.getPointActionName().equals(name)) {
            return context.getString(R.string.Label_camera);
        } else if (EnumPointAction.startRecord.getPointActionName().equals(name)) {
            return context.getString(R.string.flight_action_video);
        } else if (EnumPointAction.EndRecord.getPointActionName().equals(name)) {
            return context.getString(R.string.flight_action_Stop_video);
        }
        return name;
    }
}
