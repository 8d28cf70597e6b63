/*
 * Lists live history entries as single text rows, and when there are none it shows one row with
 * the Label_Nothing string instead.
 */
package com.evralix.mvp_view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralix.beans.LiveHistory;
import com.evralix.pro2.R;

import java.util.List;

/**
 * @desc 直播列表
 *
 */
public class LiveHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<LiveHistory> histories;

	public LiveHistoryAdapter(Context context) {
		super();
		this.context = context;
	}

	public void updateUI(List<LiveHistory> Histories){
		this.histories = Histories;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list still reports one row so that the placeholder row can be drawn.
		if(histories==null||histories.size()==0)
			return 1;
		return histories.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		// A new row is inflated on every call and the recycled view is ignored, so no holder or
		// tag is needed.
		View v = LayoutInflater.from(context).inflate(R.layout.adapter_live_history, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_TextView);

		if (histories==null || histories.size()==0)
			tv.setText(R.string.Label_Nothing);
		else
			tv.setText(histories.get(position).History);

		return v;
	}
}
