/*
 * Feeds an expandable list with flight records grouped under string keys. Each key of the map from
 * setData becomes a group showing the key text. Each FlightRecordLine in that key's list becomes a
 * child row with location, start time, maximum height, maximum distance and total flight time.
 * Group positions index into mTimeArray, which holds the keys in map iteration order, and every
 * lookup goes from key to list. Tapping the arrow on a child row sends that FlightRecordLine to
 * the OnFlightRecordClickListener given at construction.
 */
package com.evralix.flightrecord.list.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.flightrecord.R;
import com.evralix.util.TimeUtil;

import java.util.List;
import java.util.Map;

/**
 * Item 适配器
 */
public class FlightRecordAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private Map<String, List<FlightRecordLine>> mFlightRecordLineMap;
    private OnFlightRecordClickListener mOnFlightRecordClickListener;
    /**
     * This array maps each group position to its map key. It is rebuilt together with the map on
     * each setData, so positions match the current map.
     */
    private String[] mTimeArray;

    /**
     * Item 适配器构造器
     * @param context
     */
    public FlightRecordAdapter(Context context, OnFlightRecordClickListener onFlightRecordClickListener) {
        mContext = context;
        mOnFlightRecordClickListener = onFlightRecordClickListener;
    }

    /**
     * 设置 Adapter 需要的数据
     * @param map
     */
    public void setData(Map<String, List<FlightRecordLine>> map){
        // The map must not be null. Keys are copied in keySet order, so groups appear in whatever
        // order the given map iterates; for example, a map that keeps insertion order shows groups
        // in the order they were added.
        mTimeArray = new String[map.size()];
        int i = 0;
        for (String key : map.keySet()){
            mTimeArray[i] = key;
            i++;
        }
        this.mFlightRecordLineMap = map;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Returns 0 until setData has run, so the list shows nothing before data arrives.
        return mFlightRecordLineMap != null ? mFlightRecordLineMap.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key whose list is null counts as a group with no children.
        if (mFlightRecordLineMap.get(mTimeArray[groupPosition]) != null){
            return mFlightRecordLineMap.get(mTimeArray[groupPosition]).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's list of records, not its key string.
        return mFlightRecordLineMap.get(mTimeArray[groupPosition]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mFlightRecordLineMap.get(mTimeArray[groupPosition]) != null){
            return mFlightRecordLineMap.get(mTimeArray[groupPosition]).get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: the same id can mean a
        // different record after setData.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // The TextView is inflated and cached in a holder only for a new view; recycled views
        // reuse the holder stored in their tag.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_flight_record, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.recordTimeTextView = (TextView) convertView.findViewById(R.id.record_time_textview);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.recordTimeTextView.setText(mTimeArray[groupPosition]);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flight_record, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.locationTextView = (TextView) convertView.findViewById(R.id.record_list_item_location);
            childViewHolder.flyTimeTextView = (TextView) convertView.findViewById(R.id.record_list_item_fly_time);
            childViewHolder.maxHeightTextView = (TextView) convertView.findViewById(R.id.record_list_item_fly_height);
            childViewHolder.maxDistanceTextView = (TextView) convertView.findViewById(R.id.record_list_item_fly_distance);
            childViewHolder.totalFlightTimeTextView = (TextView) convertView.findViewById(R.id.record_list_item_fly_duration);
            childViewHolder.playImageView = (ImageView) convertView.findViewById(R.id.record_list_item_arrow);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        FlightRecordLine line = mFlightRecordLineMap.get(mTimeArray[groupPosition]).get(childPosition);
        childViewHolder.locationTextView.setText(line.getLocation());
        // Start time shows as hours and minutes, such as 14:05. Height and distance get a metre
        // suffix, so 120 shows as 120m.
        String time = TimeUtil.getTime(line.getTime(), "HH:mm");
        childViewHolder.flyTimeTextView.setText(time);
        childViewHolder.maxHeightTextView.setText(line.getMaxHeight()+"m");
        childViewHolder.maxDistanceTextView.setText(line.getMaxDistance()+"m");
        String hourAndMinute = TimeUtil.getHourAndMinute(line.getTotalFlightTime());
        childViewHolder.totalFlightTimeTextView.setText(hourAndMinute);
        // A new listener is set on every bind because recycled rows move between positions. The
        // click is set on the arrow image, not on the whole row.
        childViewHolder.playImageView.setOnClickListener(new OnChildClickListener(groupPosition, childPosition));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The listener holds a group position and a child position, not the record itself. It looks
     * the record up when clicked, so it reads the map as set by the latest setData.
     */
    class OnChildClickListener implements View.OnClickListener{
        private int groupPosition;
        private int position;

        public OnChildClickListener(int groupPosition, int position) {
            this.groupPosition = groupPosition;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            FlightRecordLine line = mFlightRecordLineMap.get(mTimeArray[groupPosition]).get(position);
            mOnFlightRecordClickListener.onFlightRecordClick(line);
        }
    }

    /**
     * Group ViewHolder
     */
    static class GroupViewHolder{
        /** 飞行记录日期*/
        TextView recordTimeTextView;
    }

    /**
     * Child ViewHolder
     */
    static class ChildViewHolder{
        /** 飞行地点*/
        TextView locationTextView;
        /** 起飞时间*/
        TextView flyTimeTextView;
        /** 最大高度*/
        TextView maxHeightTextView;
        /** 最大距离*/
        TextView maxDistanceTextView;
        /** 总飞行时间*/
        TextView totalFlightTimeTextView;
        /** 三角形按钮*/
        ImageView playImageView;
    }

    /**
     * 点击 item 事件的回调接口
     */
    public interface OnFlightRecordClickListener {
        /**
         * 飞行记录点击响应事件
         * @param flightRecordLine
         */
        public void onFlightRecordClick(FlightRecordLine flightRecordLine);
    }
}
