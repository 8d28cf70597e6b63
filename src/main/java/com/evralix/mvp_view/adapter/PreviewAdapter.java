package com.evralix.mvp_view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.util.RonStringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Thumbnail strip of the quick preview (local photos and videos, newest first): a photo shows
 * itself, a video its cached thumbnail with a play mark; the selected item is framed. A tap
 * reports the position to the listener.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewHolder> {

    public interface OnRecycleViewItemClickListener {
        void OnItemClick(View view, int position);
    }

    private final Context mContext;
    private List<MultiMediaItemBean> mData;
    private OnRecycleViewItemClickListener mListener;
    private int mSelected = -1;

    public PreviewAdapter(Context context, List<MultiMediaItemBean> data) {
        mContext = context;
        mData = data;
    }

    public void setData(List<MultiMediaItemBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecycleViewItemClickListener listener) {
        mListener = listener;
    }

    public void setSelected(int position) {
        int old = mSelected;
        mSelected = position;
        if (old >= 0) notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(mContext);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(size / 16, 0, size / 16, 0);
        frame.setLayoutParams(lp);
        int border = size / 20;
        frame.setPadding(border, border, border, border);
        ImageView cover = new ImageView(mContext);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView play = new ImageView(mContext);
        play.setImageResource(android.R.drawable.ic_media_play);
        frame.addView(play, new FrameLayout.LayoutParams(size / 2, size / 2, android.view.Gravity.CENTER));
        return new PreviewHolder(frame, cover, play);
    }

    @Override
    public void onBindViewHolder(final PreviewHolder holder, int position) {
        MultiMediaItemBean bean = mData.get(position);
        holder.itemView.setBackgroundColor(position == mSelected ? Color.WHITE : Color.TRANSPARENT);
        boolean isImage = bean.type == MultiMediaItemBean.IMAGE;
        holder.play.setVisibility(isImage ? View.GONE : View.VISIBLE);
        String path = isImage ? bean.path : RonStringUtils.createVideoThumbnailName(bean.name);
        ImageLoader.getInstance().displayImage("file://" + path, holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.OnItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class PreviewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final ImageView play;

        PreviewHolder(View itemView, ImageView cover, ImageView play) {
            super(itemView);
            this.cover = cover;
            this.play = play;
        }
    }
}
