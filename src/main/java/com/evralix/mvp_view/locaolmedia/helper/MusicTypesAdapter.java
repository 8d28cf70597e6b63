/*
 * Lists the strings of the vf_music_types array resource, one TextView row each, and marks the row
 * at selectPosition as selected. setSelectPosition stores the new index and calls
 * notifyDataSetChanged so the list redraws the highlight.
 */
package com.evralix.mvp_view.locaolmedia.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralix.pro2.R;

public class MusicTypesAdapter extends BaseAdapter {
    private String[] itemStrs;
    private Context context;
    /**
     * Starts at 0, so the first row begins selected.
     */
    private int selectPosition;

    public MusicTypesAdapter(Context context) {
        this.context = context;
        this.itemStrs = context.getResources().getStringArray(R.array.vf_music_types);
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemStrs.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so its text and selected state are always set from
        // scratch.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_music_types, null);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_item_music_types);
        tv.setText(itemStrs[position]);
        // Only the row at selectPosition is selected; an index outside the list leaves no row
        // selected.
        if (position == selectPosition) {
            tv.setSelected(true);
        } else {
            tv.setSelected(false);
        }
        return convertView;
    }

}
