/*
 * Puts the same speed list directly into a layout as a RelativeLayout and highlights one selected
 * row. The adapter gives the row whose index equals mSelectPosition one colour and every other row
 * a default colour, so the highlight only moves when setSelectItem rebinds the list. A row click
 * only reports PlayMultiple.get(position) to the listener; it neither moves the highlight nor
 * hides the view, so the caller must call setSelectItem to show the new choice.
 */
package com.evralix.flightrecord.playback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.flightrecord.R;
import com.evralix.flightrecord.playback.model.PlayMultiple;

/**
 * 播放时选择倍速View
 */

public class SpeedChooseView1 extends RelativeLayout {

    private Context mContext;
    private String[] mSpeedArray;
    private ListView mSpeedListView;
    private OnSpeedChooseListener mOnSpeedChooseListener;
    private SpeedAdapter mSpeedAdapter;
    /**
     * Starts at 0, so the first row is highlighted until setSelectItem is called.
     */
    private int mSelectPosition;

    public SpeedChooseView1(Context context) {
        this(context,null);
    }

    public SpeedChooseView1(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SpeedChooseView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // initData runs first because setting the adapter reads mSpeedArray.
        initData();
        initView();
    }

    private void initData(){
        mSpeedArray = new String[]{"0.5X","1X","2X","4X","8X","16X"};
    }

    public void setOnSpeedChooseListener(OnSpeedChooseListener listener){
        mOnSpeedChooseListener = listener;
    }

    public void setSelectItem(int position){
        mSelectPosition = position;
        // notifyDataSetChanged makes the list call getView again, so every row's background is
        // checked against the new position; a position outside 0 to 5 leaves no row highlighted.
        mSpeedAdapter.notifyDataSetChanged();
    }

    private void initView(){
        // Inflating with this as the root attaches the layout to this view, which is why
        // findViewById on this finds the list.
        LayoutInflater.from(mContext).inflate(R.layout.view_speed_choose, this);
        mSpeedListView = (ListView) findViewById(R.id.speed_choose_listview);
        mSpeedAdapter = new SpeedAdapter();
        mSpeedListView.setAdapter(mSpeedAdapter);
        mSpeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOnSpeedChooseListener.onSpeedChoose(PlayMultiple.get(position));
            }
        });
    }
    /**
     * 对话框倍速选择接口
     */
    interface OnSpeedChooseListener{
        void onSpeedChoose(PlayMultiple speed);
    }

    class SpeedAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mSpeedArray.length;
        }

        @Override
        public Object getItem(int i) {
            return mSpeedArray[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View speedItemView = LayoutInflater.from(mContext).inflate(R.layout.item_speed_choose, null);
            TextView speedTextView = (TextView) speedItemView.findViewById(R.id.speed_textview);
            int defalutColor = getResources().getColor(R.color.record_pf_color_000000);
            speedTextView.setBackgroundColor(i==mSelectPosition?getResources().getColor(R.color.record_pf_color_5b5b5b):defalutColor);
            speedTextView.setText(mSpeedArray[i]);
            return speedItemView;
        }
    }
}
