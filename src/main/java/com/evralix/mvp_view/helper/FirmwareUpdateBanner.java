/*
 * Drives an auto-scrolling banner of available firmware updates. setData copies the list, picks
 * the looping mode and restarts the ViewFlow, whose adapter maps every virtual position back onto
 * the list with a modulo. Each shown item gets a title from its firmware type, a version string
 * and a background chosen by its flag. A tap forwards that item's bean to the registered listener.
 * The size and isInfiniteLoop fields are written in setData and read by the adapter, so the
 * adapter reflects only the latest setData call.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.pro2.R;
import com.evralix.util.RonStringUtils;
import com.evralix.views.AdBanner.CircleFlowIndicator;
import com.evralix.views.AdBanner.ViewFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * 固件更新banner
 */

public class FirmwareUpdateBanner {

    /**
     * True only when there are at least two items; the adapter then reports an effectively endless
     * count.
     */
    private boolean isInfiniteLoop = false;
    private View mAllView;
    private Context context;
    private ViewFlow viewFlow;
    private CircleFlowIndicator circleFlowIndicator;
    private FwUpdateAdapter adapter;
    private List<FirmwareUpdateBean> mUpdateBeanList;
    private OnFirmwareUpdateBannerListener onFirmwareUpdateBannerListener;
    /**
     * Cached list size used as the modulo divisor; when it is 0, getView returns views without
     * binding them.
     */
    private int size;//轮播总条目

    public FirmwareUpdateBanner(View contentView, Context mContext) {
        this.context = mContext;
        this.mAllView = contentView;
        mUpdateBeanList = new ArrayList<>();
        viewFlow = (ViewFlow) mAllView.findViewById(R.id.viewflow_update_banner);
        circleFlowIndicator = (CircleFlowIndicator) mAllView.findViewById(R.id.viewflowindic_update_banner);
        adapter = new FwUpdateAdapter();
        viewFlow.setAdapter(adapter);
        viewFlow.setFlowIndicator(circleFlowIndicator);
        viewFlow.setTimeSpan(3000);
    }

    public void setData(List<FirmwareUpdateBean> updateBeanList) {
        // The timer is stopped before the list changes and restarted in initViewFlow.
        viewFlow.stopAutoFlowTimer();
        mUpdateBeanList.clear();
        if (updateBeanList != null) {
            mUpdateBeanList.addAll(updateBeanList);
        }
        size = mUpdateBeanList.size();
        if (size <= 1) {
            isInfiniteLoop = false;
        } else {
            isInfiniteLoop = true;
        }
        initViewFlow();
    }

    public void setOnFirmwareUpdateBannerListener(OnFirmwareUpdateBannerListener onFirmwareUpdateBannerListener) {
        this.onFirmwareUpdateBannerListener = onFirmwareUpdateBannerListener;
    }

    /**
     * Rebinds views from the current list without resetting the loop mode, size or position.
     */
    public void refreshData() {
        adapter.notifyDataSetChanged();
    }

    private void initViewFlow() {
        viewFlow.setmSideBuffer(mUpdateBeanList.size()); // 实际条目数
        // Starting far from 0 leaves room to scroll backward in looping mode; for example, 3 items
        // start at 3000, and 3000 % 3 = 0 shows the first item.
        viewFlow.setSelection(size * 1000); // 设置初始位置
        viewFlow.startAutoFlowTimer(); // 启动自动播放
        circleFlowIndicator.setVisibility(View.GONE);
        // The dot indicator appears only when there is more than one item to cycle through.
        if (mUpdateBeanList != null && mUpdateBeanList.size() <= 1) {
            circleFlowIndicator.setVisibility(View.GONE);
        } else {
            circleFlowIndicator.setVisibility(View.VISIBLE);
        }
        circleFlowIndicator.invalidate();
        mAllView.invalidate();
    }

    private class FwUpdateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mUpdateBeanList == null || mUpdateBeanList.size() == 0) {
                return 0;
            }
            // Integer.MAX_VALUE makes the list appear endless; getView folds each position back
            // with a modulo.
            return isInfiniteLoop ? Integer.MAX_VALUE : mUpdateBeanList.size();
        }

        /**
         * 获取当前要显示的条目position
         */
        private int getPosition(int position) {
            return isInfiniteLoop ? position % size : position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the raw position rather than the bean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.item_firmware_update, null);
                viewHolder.tv_updateTypeToast = (TextView) view.findViewById(R.id.tv_new_version_toast);
                viewHolder.tv_updateVersion = (TextView) view.findViewById(R.id.tv_new_version_num);
                viewHolder.banner_rl = (RelativeLayout) view.findViewById(R.id.banner_rl);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            if (size == 0) {
                return view;
            }
            // Folds the virtual position onto the list; for example, position 3001 with 3 items
            // reads index 1.
            int newPos = position % size;


            try {
                final FirmwareUpdateBean bean = mUpdateBeanList.get(newPos);
                if (bean == null) {
                    return view;
                }
                // A new listener is attached on every bind, so a recycled view always reports the
                // bean it currently shows.
                viewHolder.banner_rl.setOnClickListener(new BannerOnclickListener(bean));
                int fwType = bean.getType();
                // A type not matched below leaves the title empty inside the update_item text.
                String fwTitle = "";
                if (fwType == FirmwareType.FLY_FIRMWARE.getKey()) {
                    fwTitle = context.getString(R.string.fly_controller);
                } else if (fwType == FirmwareType.OTA_FIRMWARE.getKey()) {
                    fwTitle = context.getString(R.string.ota);
                } else if (fwType == FirmwareType.AP12_FIRMWARE.getKey()) {
                    fwTitle = context.getString(R.string.ap12);
                } else if (fwType == FirmwareType.BATTER_FIRMWARE.getKey()) {
                    fwTitle = context.getString(R.string.smart_battery);
                } else if (fwType == FirmwareType.GIMBAL_4K_FIRMWARE.getKey()) {
                    fwTitle = context.getString(R.string.gimbal_4K);
                } else if (fwType == FirmwareType.GIMBAL_10X_FIRMWARE.getKey()) {
                    fwTitle = context.getString(R.string.gimbal_10X);
                } else if (fwType == FirmwareType.GIMBAL_30X_FIRMWARE.getKey()) {
                    fwTitle = context.getString(R.string.gimbal_30X);
                } else if (fwType == FirmwareType.GIMBAL_GTIR800_FIRMWARE.getKey()) {
                    fwTitle = context.getString(R.string.gimbal_Gtir800);
                }
                viewHolder.tv_updateTypeToast.setText(context.getString(R.string.update_item, fwTitle));
                String showVersion;
                // OTA versions are converted for display through RonStringUtils with 0 as the
                // second argument; other types show their version as stored.
                if (bean.getType() == FirmwareType.OTA_FIRMWARE.getKey()) {
                    showVersion = RonStringUtils.otaVerson2ShowVersion(bean.getVersion(), 0);
                } else {
                    showVersion = bean.getVersion();
                }
                viewHolder.tv_updateVersion.setText("V" + showVersion);
                // A flag of "1" selects the forced-update background; any other flag gets the
                // normal one.
                if (mUpdateBeanList.get(getPosition(position)).getFlag().equals("1")) {
                    viewHolder.banner_rl.setBackground(context.getResources().getDrawable(R.drawable.bg_new_version_banner_force));
                } else {
                    viewHolder.banner_rl.setBackground(context.getResources().getDrawable(R.drawable.bg_new_version_banner));
                }

            } catch (IndexOutOfBoundsException e) {
                // An index outside the list leaves the view with whatever it showed before.
                e.printStackTrace();
            }

            return view;
        }

    }

    /**
     * Caches the looked-up child views in the item view's tag, so recycled views skip
     * findViewById.
     */
    private static class ViewHolder {
        TextView tv_updateTypeToast, tv_updateVersion;
        RelativeLayout banner_rl;
        ImageView updateIcon;
    }

    public interface OnFirmwareUpdateBannerListener {
        void onBannerClick(FirmwareUpdateBean firmwareUpdateBean);
    }


    /**
     * Holds the bean for one bound item and passes it to the banner's listener on tap.
     */
    public class BannerOnclickListener implements View.OnClickListener {

        private FirmwareUpdateBean fwBean;

        public BannerOnclickListener(FirmwareUpdateBean fwBean) {
            this.fwBean = fwBean;
        }

        @Override
        public void onClick(View v) {
            // setOnFirmwareUpdateBannerListener must be called before any tap, since the listener
            // is used without a null check.
            onFirmwareUpdateBannerListener.onBannerClick(fwBean);
        }
    }
}
