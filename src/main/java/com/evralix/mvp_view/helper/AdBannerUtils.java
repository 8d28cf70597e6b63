/*
 * Runs an auto-advancing ad banner carousel in a ViewFlow with a circle page indicator. The
 * constructor finds both views in the given root view. setData then stores the banner list,
 * attaches the inner adapter and calls initViewFlow, which links the indicator, sets a time span
 * of 2500 and starts the auto-flow timer. In loop mode the adapter reports Integer.MAX_VALUE rows
 * and folds each position back onto the list. The start selection sits far from zero, so paging
 * works both ways.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evralix.beans.AdBanner;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.RonStringUtils;
import com.evralix.views.AdBanner.CircleFlowIndicator;
import com.evralix.views.AdBanner.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdBannerUtils {

  // viewflow and adapter and flowImdicator
  private Context context;
  private ViewFlow viewFlow;
  private ADBannerAdapter adBannerAdapter;
  private CircleFlowIndicator circleFlowIndicator;

  /**
   * Never changed in this class, so the adapter always runs in loop mode.
   */
  private boolean isInfiniteLoop = true; // true loop,false not loop
  private List<AdBanner> adbannerUrls;
  private int size;

  // init view and adapter
  public AdBannerUtils(View rootView, Context context) {
    this.context = context;
    viewFlow = (ViewFlow) rootView.findViewById(R.id.viewflow_adbanner);
    circleFlowIndicator = (CircleFlowIndicator) rootView.findViewById(R.id.viewflowindic_adbanner);
  }

  /**
   * Expects a non-null, non-empty list, since its size becomes the divisor in getPosition. Each
   * call builds a new adapter and re-runs initViewFlow.
   */
  public void setData(List<AdBanner> adBanners) {
    this.adbannerUrls = adBanners;
    size = adbannerUrls.size();
    adBannerAdapter = new ADBannerAdapter();
    viewFlow.setAdapter(adBannerAdapter);
    initViewFlow();
  }

  // init viewflow ,flow indicator
  private void initViewFlow() {
    viewFlow.setmSideBuffer(adbannerUrls.size());
    viewFlow.setFlowIndicator(circleFlowIndicator);
    viewFlow.setTimeSpan(2500);
    // 计算一个中间值，让第一页处于中间位置
    int p = size * 1000;
    // With 4 banners the selection is 4000, which getPosition maps to 4000 % 4 = 0, the first
    // banner.
    viewFlow.setSelection(p);
    viewFlow.startAutoFlowTimer();
  }

  /**
   * 数据适配器
   */
  private class ADBannerAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return isInfiniteLoop ? Integer.MAX_VALUE : adbannerUrls.size();
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
      // With 4 banners, positions 4001 and 3999 give 1 and 3.
      return isInfiniteLoop ? position % size : position;
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Recycles convertView through its ViewHolder tag; a new cell is a full-size, center-cropped
      // ImageView.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = holder.imageView = new ImageView(context);
        holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      //loading image
      String absolutePath = RonStringUtils.append2URl(adbannerUrls.get(getPosition(position)).imgUrl);
      ImageLoader.getInstance().displayImage(absolutePath, holder.imageView, GduApplication.getSingleApp().getImageOption());
      return convertView;
    }

    /**
     * save images
     */
    private class ViewHolder {
      ImageView imageView;
    }
  }
}
