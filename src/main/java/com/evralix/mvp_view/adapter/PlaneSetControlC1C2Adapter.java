/*
 * Lists a fixed set of option strings and marks the row at curValue as selected; setCurValue moves
 * the mark and redraws the list.
 */
package com.evralix.mvp_view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralix.pro2.R;

/**
 * @desc 遥控器 c1 c2 开关
 */
public class PlaneSetControlC1C2Adapter extends BaseAdapter {
    private Context context ;
    private String[] data ;
    /**
     * Index of the selected row. It starts at 0, so the first option is marked until setCurValue
     * runs, and a value outside the array marks no row.
     */
    private int curValue ;
    public PlaneSetControlC1C2Adapter(Context context, String[] data) {
        this.context = context;
        this.data = data;
    }

    public void setCurValue(int curValue) {
        this.curValue = curValue;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (data!=null && data.length>0){
            return data.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (data!=null && data.length>0){
            return  data[position];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row instead of reusing convertView, so the selected state is
        // set on a new view every time.
        convertView = View.inflate(context, R.layout.adapter_planset_control_c1c2_listview_item, null);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_planset_item);
        textView.setText(data[position]);
        if (position == curValue){
            textView.setSelected(true);
        }else {
            textView.setSelected(false);
        }
        return convertView;
    }

}
