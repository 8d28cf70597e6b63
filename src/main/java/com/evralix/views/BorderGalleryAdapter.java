/*
 * RecyclerView adapter showing one image per resource id in Img, with the selected state taken
 * from the positions in selectLst. onCreateViewHolder inflates each row and hands the holder the
 * click listener current at that moment; the holder reports clicks with its position.
 * onBindViewHolder sets the image and the selected state of both the image and its container. None
 * of the selection methods notify the adapter, so callers must trigger a rebind themselves.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evralix.pro2.R;

import java.util.ArrayList;
import java.util.List;

public class BorderGalleryAdapter extends RecyclerView.Adapter<BorderGalleryAdapter.ViewHolder> {

	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private final Context context;

	private int[] Img;
	/**
	 * Positions drawn as selected; public, and changed directly by the methods below.
	 */
	public List<Integer> selectLst = new ArrayList<Integer>();

	public BorderGalleryAdapter(Context context, int[] Img) {
		mInflater = LayoutInflater.from(context);
		this.Img = Img;
		this.context = context;
	}

	public interface MyItemClickListener {
		public void onItemClick(View view, int setPromptIndex);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		ImageView mImg; // 图标
		FrameLayout mContainer;

		private final MyItemClickListener mListener;

		public ViewHolder(View arg0, MyItemClickListener listener)
		{
			super(arg0);
			mListener = listener;
			// The holder listens for clicks on the whole row.
			arg0.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			if (mListener != null)
				mListener.onItemClick(v, getPosition());
		}

	}

	// 创建ViewHolder
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = mInflater.inflate(R.layout.list_item_border, viewGroup, false);
		// The listener is captured at creation, so holders made before setOnItemClickListener keep
		// the earlier value.
		ViewHolder viewHolder = new ViewHolder(view, mItemClickListener);
		viewHolder.mImg = (ImageView) view.findViewById(R.id.img_list_item);
		viewHolder.mContainer =  (FrameLayout) view.findViewById(R.id.image_container);
		return viewHolder;
	}

	/**
	 * 绑定数据到item中
	 */
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		viewHolder.mImg.setImageResource(Img[position]);

		if (selectLst.contains(position)) {
			viewHolder.mImg.setSelected(true);
			viewHolder.mContainer.setSelected(true);
		} else {
			viewHolder.mImg.setSelected(false);
			viewHolder.mContainer.setSelected(false);
		}

		// A background on the image view is cast to BitmapDrawable and its bitmap recycled unless
		// already recycled.
		Drawable drawable = viewHolder.mImg.getBackground();
		if (drawable != null) {
			BitmapDrawable bd = (BitmapDrawable) drawable;

			if (!bd.getBitmap().isRecycled()) {
				bd.getBitmap().recycle();
			}
		}
	}

	@Override
	public int getItemCount() {
		return Img.length;
	}

	private MyItemClickListener mItemClickListener;

	public void setOnItemClickListener(MyItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setSelectIndex(int index) {
		removeAll();
		// Clearing first leaves at most one selected position.
		selectLst.add(new Integer(index));
	}

	public void removeAll() {
		selectLst.clear();
	}

	public void removeSelect(int index) {
		// Passing an Integer calls remove by value; a plain int would remove by list index
		// instead.
		selectLst.remove(new Integer(index));
	}
}
