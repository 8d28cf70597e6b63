/*
 * Fills a list with label/value rows, where each row shows label_data[position] beside
 * media_info.get(position). The row at position 1 uses a second layout, and every other row uses
 * the first. getViewTypeCount and getItemViewType tell the list about the two layouts, so a
 * recycled view passed back as convertView comes from the same layout as the row. That lets
 * getView reuse the holder kept in the view's tag instead of looking up its TextViews again.
 */
package com.evralix.mvp_view.locaolmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralix.pro2.R;

import java.util.List;

public class MediaInfoListAdapter extends BaseAdapter {
    private Context context;
    private String[] label_data;
    private List<String> media_info;

    private final int TYPE_ITEM_COUNT = 2;
    private final int TYPE_ITEM_01 = 0;
    private final int TYPE_ITEM_02 = 1;

    public MediaInfoListAdapter(Context context, String[] label_data, List<String> media_info) {
        this.context = context;
        this.label_data = label_data;
        this.media_info = media_info;
    }

    @Override
    public int getCount() {
        // The row count comes from label_data alone, and getView indexes media_info with the same
        // position, so media_info needs at least as many entries as there are labels.
        return ((label_data != null && label_data.length > 0) ? label_data.length : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns the label string; position is expected to lie in 0..getCount()-1.
        return (label_data != null && label_data.length > 0) ? label_data[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list keeps one recycle pool per view type, so this must match the number of distinct
        // values getItemViewType returns.
        return TYPE_ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 gets TYPE_ITEM_02; with four labels the types are 0, 1, 0, 0.
        return position == 1 ? TYPE_ITEM_02 : TYPE_ITEM_01;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM_01:
                ViewHolder viewHolder;
                // On first use the row is inflated, its two TextViews are found once, and the
                // holder is stored in the view's tag for later reuse.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_local_media_info_layout_01, null);
                    viewHolder.label_name = (TextView) convertView.findViewById(R.id.tv_local_media_label_name_01);
                    viewHolder.media_info = (TextView) convertView.findViewById(R.id.tv_local_media_label_content_01);
                    convertView.setTag(viewHolder);
                } else {
                    // Because the list hands back only views of the same type, the tag here was
                    // set in the branch above and the cast holds.
                    viewHolder = (ViewHolder)convertView.getTag();
                }
                viewHolder.label_name.setText(label_data[position]);
                viewHolder.media_info.setText(media_info.get(position));
                break;
            case TYPE_ITEM_02:
                AddHeightViewHolder  addHeightViewHolder;
                if (convertView == null) {
                    addHeightViewHolder = new AddHeightViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_local_media_info_layout_02, null);
                    addHeightViewHolder.label_name = (TextView) convertView.findViewById(R.id.tv_local_media_label_name_02);
                    addHeightViewHolder.media_info = (TextView) convertView.findViewById(R.id.tv_local_media_label_content_02);
                    convertView.setTag(addHeightViewHolder);
                } else {
                    addHeightViewHolder = (AddHeightViewHolder)convertView.getTag();
                }
                addHeightViewHolder.label_name.setText(label_data[position]);
                addHeightViewHolder.media_info.setText(media_info.get(position));
                break;
        }
        return convertView;
    }

    /**
     * Caches the label and value TextViews of layout 01.
     */
    private class ViewHolder {
        private TextView label_name, media_info;
    }

    /**
     * Caches the label and value TextViews of layout 02.
     */
    private class AddHeightViewHolder {
        private TextView label_name, media_info;
    }

}
