/*
 * Lists scanned Wi-Fi networks as rows built in code, one row per WifiInfo passed to setData. Each
 * row shows the SSID, the RSSI with a "dBm" suffix and a confirm button. Pressing the button hands
 * that row's WifiInfo to the listener set through setOnConnectListener. Rows are recycled through
 * a Holder kept as the row view's tag, so building a row happens only once per recycled view.
 */
package com.evralix.mvp_view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.drone.WifiInfo;
import com.evralix.pro2.R;

import java.util.List;

/**
 * Wi-Fi networks the remote controller sees (RC pairing in the control settings): name, signal
 * (dBm) and a connect button that reports the network to the listener.
 */
public class WifiInfoAdapter extends BaseAdapter {

    /**
     * Receives the network of the row whose button was pressed; the adapter takes no other action
     * on the click.
     */
    public interface OnWifiConnectListener {
        void onConnectClick(WifiInfo wifiInfo);
    }

    private final Context mContext;
    private List<WifiInfo> mWifiInfos;
    private OnWifiConnectListener mListener;

    public WifiInfoAdapter(Context context) {
        mContext = context;
    }

    /** A null list (failed scan) shows nothing. */
    public void setData(List<WifiInfo> wifiInfos) {
        mWifiInfos = wifiInfos;
        notifyDataSetChanged();
    }

    public void setOnConnectListener(OnWifiConnectListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows and getItem is not reached
        // until data is set.
        return mWifiInfos == null ? 0 : mWifiInfos.size();
    }

    @Override
    public WifiInfo getItem(int position) {
        return mWifiInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // 8 dp converted to pixels: at density 2.0 this gives 16 px on the left and right and
            // 8 px above and below.
            int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            holder = new Holder();
            holder.name = new TextView(mContext);
            holder.name.setTextColor(Color.WHITE);
            // Width 0 with weight 1 lets the name take whatever width the signal text and the
            // button leave over.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.signal = new TextView(mContext);
            holder.signal.setTextColor(Color.LTGRAY);
            holder.signal.setPadding(pad, 0, pad, 0);
            row.addView(holder.signal);
            holder.connect = new Button(mContext);
            holder.connect.setText(R.string.Label_Sure);
            // A focusable button inside a list row would stop the row itself from receiving item
            // clicks.
            holder.connect.setFocusable(false);
            row.addView(holder.connect);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final WifiInfo wifiInfo = getItem(position);
        holder.name.setText(wifiInfo.getWifiSSID());
        holder.signal.setText(wifiInfo.getWifiRSSI() + "dBm");
        // Set again on every bind, because a recycled row's button would otherwise still report
        // the network that row showed before.
        holder.connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onConnectClick(wifiInfo);
            }
        });
        return convertView;
    }

    static class Holder {
        TextView name;
        TextView signal;
        Button connect;
    }
}
