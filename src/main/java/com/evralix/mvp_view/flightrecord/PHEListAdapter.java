/*
 * Feeds an expandable list with one group per PlanRecord, headed by its formatted title, and one
 * child row per PlanRecordBean. A child row shows the record's start place, start time, maximum
 * height, distance and duration. The adapter also acts as the pinned-header listener, so the top
 * visible group's title stays fixed above the list. setData must supply the data before rows are
 * drawn, because the child and view methods index mPlanRecords without null checks. A start place
 * that still holds coordinates starts a GuideReverseGeocod lookup that rewrites the record's
 * database row.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.pro2.R;
import com.evralix.views.PinnedHeaderExpandableListView;

import java.util.List;

public class PHEListAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.OnHeaderUpdateListener, AdapterView.OnItemClickListener {
    private PinnedHeaderExpandableListView mPinnedHeaderExpandableListView = null;
    private Context mContext;
    /**
     * Both heights come from the same dimension; mheight sizes group rows and mHeadHeight the
     * pinned header.
     */
    private float mheight;
    private float mHeadHeight;
    private List<PlanRecord> mPlanRecords;
    private FlightTimeHelper flightTimeHelper = new FlightTimeHelper();
    private View mHeaderView;

    public PHEListAdapter(Context mContext ) {
        this.mContext = mContext;
        mheight = mContext.getResources().getDimension(R.dimen.pf_ui_size_60);
        mHeadHeight = mContext.getResources().getDimension(R.dimen.pf_ui_size_60);

    }

    /**
     * Returns true when no list has been supplied yet or null was passed.
     */
    public boolean isExist() {
        return mPlanRecords == null ;
    }

    /**
     * Expands every group so all children are visible at once; p must be non-null whenever the
     * list is non-empty.
     */
    public void setData(List<PlanRecord> planRecords, PinnedHeaderExpandableListView p) {
        mPinnedHeaderExpandableListView = p;
        mPlanRecords = planRecords;
        for (int i = 0; i < getGroupCount(); i++) {
            mPinnedHeaderExpandableListView.expandGroup(i);
        }
    }

    @Override
    public int getGroupCount() {
        // A null or empty list yields zero groups, which keeps the other callbacks from being
        // asked for positions.
        if (mPlanRecords != null &&mPlanRecords.size() >0  )return  mPlanRecords.size();
        else return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mPlanRecords.get(groupPosition).getBean().size();
    }

    @Override
    public PlanRecord getGroup(int groupPosition) {
        if (mPlanRecords != null &&mPlanRecords.size() >0  )
        return  mPlanRecords.get(groupPosition);
        else return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole bean list, not one bean; childPosition is ignored.
        return   mPlanRecords.get(groupPosition).getBean();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, with groups and children numbered from 0 separately.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        // A recycled view already carries its holder in its tag, so inflation and findViewById
        // happen only for new rows.
        if (convertView == null) {
            holder = new ViewHolderGroup();
            convertView = View.inflate(mContext, R.layout.flight_path_group_head, null);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mheight));
            holder.tv = (TextView) convertView.findViewById(R.id.flightpath_group_head);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        String date = String.valueOf(mPlanRecords.get(groupPosition).getTitle() );
        holder.tv.setText(flightTimeHelper.DataTitle(date));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderItem holder;
        if (convertView == null) {
            holder = new ViewHolderItem();
            convertView = View.inflate(mContext, R.layout.record_list_item, null);
            holder.StartPlace = (TextView) convertView.findViewById(R.id.record_list_item_location);
            holder.StartTime = (TextView) convertView.findViewById(R.id.record_list_item_fly_time);
            holder.FlightHight = (TextView) convertView.findViewById(R.id.record_list_item_fly_height);
            holder.FlighDistance = (TextView) convertView.findViewById(R.id.record_list_item_fly_distance);
            holder.FlighMinute = (TextView) convertView.findViewById(R.id.record_list_item_fly_duration);
            holder.line = (View) convertView.findViewById(R.id.record_list_item_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }
        PlanRecordBean bean  = mPlanRecords.get(groupPosition).getBean().get(childPosition) ;
        //判断开始经纬度
        if(  ListSpinJson.isContain(bean.getStartPlace())){
            //更新数据库经纬度为国家地址
            initAddress(bean, holder);
        }else {
            holder.StartPlace.setText(bean.getStartPlace());
        }

        holder.StartTime.setText(flightTimeHelper.SwitchTimestamp_hm(bean.getTimestamp() ));

        //判断英英制
        String suffix = GlobalVariable.showAsInch ? "ft":"m";
        // Height is stored in tenths, e.g. 1234 shows as 123.4 with the m or ft suffix; the same
        // suffix is appended to the distance.
        float MaxHeight = bean.getMaxHeight() * 1.0f / 10;
        holder.FlightHight.setText(flightTimeHelper.getfloatMaxHeightValue(MaxHeight) + suffix);
        holder.FlighDistance.setText(flightTimeHelper.getfloatMaxDistenseValue(bean.getMaxDistense(), 0) + suffix);
        holder.FlighMinute.setText(flightTimeHelper.getFlightTime01(bean.getFlightime() ));
        // In a group of 3 children only childPosition 2 hides its divider.
        if (childPosition == mPlanRecords.get(groupPosition).getBean().size() -1) {//组最后一个隐藏分隔线
            holder.line.setVisibility(View.GONE);
        } else {
            // Reset explicitly because a recycled row may arrive with its divider still GONE.
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    @Override
    public View getPinnedHeader() {
        // Inflated once and reused for every group; only its text changes in updatePinnedHeader.
        if (mHeaderView == null) {
            mHeaderView = View.inflate(mContext, R.layout.flight_path_group_head, null);
            mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mHeadHeight));
        }
        return mHeaderView;
    }
    @Override
    public void updatePinnedHeader(View headerView, int groupPosition) {
        // getGroup returns null when there is no data, in which case the header is left as it is.
        PlanRecord firstVisibleGroup = getGroup(groupPosition);
        if (firstVisibleGroup != null) {
            headerView.setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(R.id.flightpath_group_head)).setText(flightTimeHelper.DataTitle(  String.valueOf(firstVisibleGroup.getTitle() )));
        }
    }
    @Override
    public void updatePinnedHeaderNoData(View headerView) {
        // INVISIBLE keeps the header's layout space while hiding it.
        headerView.setVisibility(View.INVISIBLE);
    }
    /**
     * The lookup is asynchronous: the raw coordinates are shown now, and Start writes this
     * record's own address into its row once the lookup answers.
     */
    private void initAddress( PlanRecordBean bean, ViewHolderItem holder) {
        // A new lookup object is created on every bind, so each redraw of a row that still holds
        // coordinates starts another lookup.
        GuideReverseGeocod starplace = new GuideReverseGeocod(mContext,bean);
        // An empty start place skips the lookup and leaves the row's text unchanged.
        if(!TextUtils.isEmpty(bean.getStartPlace() )){//位置不为空
            starplace.Start() ;
            holder.StartPlace.setText(bean.StartPlace);
        }
    }
    private class ViewHolderItem {
        private TextView StartPlace;
        private TextView StartTime;
        private TextView FlightHight;
        private TextView FlighDistance;
        private TextView FlighMinute;
        private View line;
    }
    private class ViewHolderGroup {
        private TextView tv;
    }
}
