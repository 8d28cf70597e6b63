/*
 * Backs a grid or list of share targets. Each row shows a title from a string-array resource and
 * the icon at the same index. Tapping a row hands its position to Share2PlatformHelper, together
 * with the media path, the title and a link built from topicId. The isShow flag picks which title
 * array is loaded and whether the trailing link icon is added, so titles and icons must stay the
 * same length and in the same order. Share results come back through platformActionListener, which
 * toasts and, on success only, notifies the OnShareListener; the dismiss listener fires as soon as
 * the share is launched.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evralix.config.WebUrlConfig;
import com.evralix.pro2.R;
import com.evralix.share.helper.Share2PlatformHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @类描述：飞行记录媒体分享适配器
 *
 */
public class ShareAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * 上下文
     */
    private Context context ;
    /**
     * 标题数组
     */
    private String[] mTextResourceName ;
    /**
     * 图标数组
     */
    private List<Integer> mImageResourceIds = new ArrayList<>();
    /**
     * 资源路径
     */
    private String shareMediaPath ;
    
    /**
     * Row drawn as selected in getView; the default of -1 matches no row, so nothing is
     * highlighted.
     */
    private int curSelectPosition = -1;

    /**
     * True picks Arrary_SharedItems with six icons; false picks Arrary_SharedItems_6 and appends
     * the link icon as a seventh. Only the third constructor sets it, so the other two always take
     * the false branch.
     */
    private boolean isShow = false;

    public OnDismissShareDialog listener ;

    private Share2PlatformHelper share2PlatformHelper;

    /**
     * Stays 0 unless the four-argument constructor set it, in which case the shared link ends in
     * /view/1/0.
     */
    private int topicId;
    
    private String title;
    
    public interface OnDismissShareDialog {
        void onDismissShareDialog() ;
    }

    public ShareAdapter(Context context, String shareMediaPath) {
        this.context = context;
        this.shareMediaPath = shareMediaPath ;
        initResources();
    }

    public ShareAdapter(Context context, String shareMediaPath, int topicId, String title) {
        this.context = context;
        this.shareMediaPath = shareMediaPath ;
        this.topicId = topicId;
        this.title = title;
        initResources();
    }

    public ShareAdapter(Context context, boolean isShow) {
        this.context = context;
        this.isShow = isShow;

        initResources();
    }

    /**
     * Redraws so each icon's selected state follows the new position, then reruns initResources,
     * which builds a new helper, reloads the title array and adds the icon ids to
     * mImageResourceIds; rows keep reading icons by index from the front of that list.
     */
    public void setCurSelectPosition(int position) {
        this.curSelectPosition = position;
        notifyDataSetChanged();

        initResources();

    }

    /**
     * 初始化资源
     */
    private void initResources() {
        share2PlatformHelper = new Share2PlatformHelper(context);
        /**
         * 平台名字
         */
        mTextResourceName = context.getResources().getStringArray(isShow ? R.array.Arrary_SharedItems : R.array.Arrary_SharedItems_6);
        mImageResourceIds.add(R.drawable.share_sf_firend);
        mImageResourceIds.add(R.drawable.share_sf_wechat);
        mImageResourceIds.add(R.drawable.share_sf_qq);
        mImageResourceIds.add(R.drawable.share_sf_weibo);
        mImageResourceIds.add(R.drawable.share_sf_facebook);
        mImageResourceIds.add(R.drawable.share_sf_twitter);
        if (!isShow) {
            mImageResourceIds.add(R.drawable.share_sf_link);
        }
    }

    @Override
    public int getCount() {
        // The count comes from the title array alone, and a null or empty array yields 0; every
        // position below it must also exist in the icon list.
        return (mTextResourceName == null ? 0 : (mTextResourceName.length > 0 ? mTextResourceName.length : 0));
    }

    @Override
    public Object getItem(int position) {
        return (mTextResourceName == null ? null : (mTextResourceName.length > 0 ? mTextResourceName[position] : null));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated and its two child views cached in a Holder; a recycled row
        // reuses the tagged Holder and is just rebound.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.media_upload_and_share_item, null);
            Holder holder = new Holder();
            holder.iv = (ImageView) convertView.findViewById(R.id.media_share_and_upload__item_image);
            holder.tv = (TextView) convertView.findViewById(R.id.media_share_and_upload__item_tv);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        holder.setItemPostion(position);


        return convertView;
    }

    private class Holder {
        private ImageView iv ;
        private TextView tv ;

        /**
         * 设置在listview中的位置
         * @param position 位置
         */
        public void setItemPostion(int position){
            initTextFontType();
            // Binds by the same index into the title array and the icon list, e.g. position 6
            // exists only when isShow is false.
            tv.setText(mTextResourceName[position]);
            iv.setImageResource(mImageResourceIds.get(position));
            iv.setSelected(position == curSelectPosition);
        }

        public void initTextFontType() {
        }
    }

    /**
     * position doubles as the platform index for Share2PlatformHelper, so row order must match
     * that helper's ordering. The link is WebUrlConfig.BASEURL + /view/1/ + topicId. The dismiss
     * callback runs straight after the share starts, before any result arrives.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
        share2PlatformHelper.shared2PlatForm(position, shareMediaPath,title, platformActionListener, WebUrlConfig.BASEURL + "/view/1/" + topicId);
        if (listener != null) {
            listener.onDismissShareDialog() ;
        }
    }

    /**
     * 平台操作回调
     */
    PlatformActionListener platformActionListener  = new PlatformActionListener() {
        // Success toast, then the optional shareListener; onError and onCancel below only toast.
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Toast.makeText(context, context.getString(R.string.SuccessShared), Toast.LENGTH_SHORT).show();
            if (shareListener != null) {
                shareListener.onShareListener();
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Toast.makeText(context, context.getString(R.string.ErrorShared), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Toast.makeText(context, context.getString(R.string.CancelShared), Toast.LENGTH_SHORT).show();
        }
    } ;

    public void setOnDismissShareDialog(OnDismissShareDialog listener) {
        this.listener = listener ;
    }
    
    public OnShareListener shareListener;
    
    public interface OnShareListener {
        void onShareListener();
    }
    
    public void setOnShareListener(OnShareListener shareListener){
        this.shareListener = shareListener;
    }
}
