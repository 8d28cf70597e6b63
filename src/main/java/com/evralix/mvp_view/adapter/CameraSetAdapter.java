/*
 * Feeds a fixed array of strings into a list, one text row per entry, and reuses recycled rows
 * through a ViewHolder kept in each row's tag.
 */
package com.evralix.mvp_view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralix.pro2.R;

/**
 * @desc 更换camera
 */
@Deprecated
public class CameraSetAdapter extends BaseAdapter {
    private Context context ;
    private String[] size_data =null;

    public CameraSetAdapter(Context context, String[] size_data) {
        this.context = context;
        this.size_data = size_data;
    }

    @Override
    public int getCount() {
        // A null array and an empty array both count as zero rows, so the list requests no rows
        // from getView.
        if (size_data!=null && size_data.length>0){
            return size_data.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty array; otherwise the position must lie inside the
        // array.
        if (size_data!=null && size_data.length>0){
            return size_data[position];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        // Only a fresh row is inflated and has its views looked up. A recycled convertView already
        // carries the holder set as its tag here, so the cast in the else branch relies on every
        // row coming from this branch.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.planset_cameraset_adapter_item, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_planset_camer_listview_item);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textView.setText(size_data[position]);
        return convertView;
    }

    private class ViewHolder{
        private TextView textView ;
    }
}
