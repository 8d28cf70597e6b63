/*
 * Supplies a RecyclerView with a fixed list of share targets: labels come from a string array
 * resource, and each row has a normal and a selected icon held in two parallel arrays filled in
 * the constructor. Binding puts the label and icon into a holder, tags the row view with its
 * position and attaches the one click listener the caller passed in; the row at currestSelectIndex
 * shows its selected icon.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.pro2.R;

public class AdapterSharedRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private String[] names;
    private int[] iconRes;
    private Context context;
    private int[] iconResSelect;
    private View.OnClickListener onClickListener;
    /**
     * Index of the highlighted row, 0 by default; it is read only during binding, so a change
     * appears once rows are bound again.
     */
    public int currestSelectIndex = 0;

    /**
     * Icon slots 0 to 4 are filled by hand, so the string array must hold at least five names or
     * the constructor throws ArrayIndexOutOfBoundsException.
     */
    public AdapterSharedRecycler(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
        names = context.getResources().getStringArray(R.array.Arrary_SharedItems);
        iconRes = new int[names.length];
        iconResSelect = new int[names.length];
        iconRes[0] = R.drawable.ssdk_oks_classic_qq;
        iconResSelect[0] = R.drawable.icon_live_share_to_qq;

        iconRes[1] = R.drawable.ssdk_oks_classic_wechat;
        iconResSelect[1] = R.drawable.icon_live_share_to_wechat;

        iconRes[2] = R.drawable.ssdk_oks_classic_wechatmoments;
        iconResSelect[2] = R.drawable.icon_live_share_to_wechatmoment;

        iconRes[3] = R.drawable.ssdk_oks_classic_sinaweibo;
        iconResSelect[3] = R.drawable.icon_live_share_to_sina;

        iconRes[4] = R.drawable.ssdk_oks_classic_more;
        iconResSelect[4] = R.drawable.ssdk_oks_classic_more_selected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_shared_recycler, null);
        return new SharedViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SharedViewHolder sharedViewHolder = (SharedViewHolder) holder;
        sharedViewHolder.tv_name.setText(names[position]);
        sharedViewHolder.iv_icon.setImageResource(iconRes[position]);
        // The position tag lets the single shared listener tell which row was clicked.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onClickListener);

        // With the default index 0, the first row shows its selected icon, while rows 1 to 4 keep
        // their normal icon over the selector background.
        if (position == currestSelectIndex) {
            sharedViewHolder.iv_icon.setImageResource(iconResSelect[position]);
        }else{
            sharedViewHolder.iv_icon.setBackgroundResource(R.drawable.selector_shared_item);
        }
    }

    @Override
    public int getItemCount() {
        return this.names.length;
    }

    private class SharedViewHolder extends RecyclerView.ViewHolder{
        TextView tv_name;
        ImageView iv_icon;

        public SharedViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name_itemShared);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon_itemShared);
        }
    }
}
