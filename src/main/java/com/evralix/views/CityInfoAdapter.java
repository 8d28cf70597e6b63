/*
 * A list adapter for CityInfo rows. Each row shows the city name and a check icon when the name
 * equals the "name" preference read through SPUtils. While an indexer is set, the first row of
 * each section gets a header with the upper-case first letter of its pinyin. setIndexer turns
 * headers on; dataChanged refreshes and turns them off.
 */
package com.evralix.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evralix.beans.CityInfo;
import com.evralix.pro2.R;
import com.evralix.util.SPUtils;

import java.util.List;

public class CityInfoAdapter extends CommonAdapter<CityInfo>
{
    private List<CityInfo> datas;

    private SectionIndexer mIndexer;

    /**
     * Starts true, so setIndexer must be called before the first row is bound, or mIndexer is
     * still null when convert reads it.
     */
    private boolean flag = true;

    public CityInfoAdapter(Context context, List<CityInfo> datas, int itemLayoutId)
    {
        super(context, datas, itemLayoutId);
    }

    public void dataChanged(List<CityInfo> datas)
    {
        this.datas = datas;
        // notifyDataSetChanged only signals observers and rows are rebound later. Because the flag
        // is cleared right after, those rows bind with headers hidden until setIndexer runs again.
        notifyDataSetChanged();
        flag = false;
    }

    @Override
    public void convert(ViewHolder holder, final CityInfo cityInfo, int position)
    {
        final TextView tv_name = holder.getView(R.id.tv_changeCountry_counryName);
        final LinearLayout sort_key_layout = holder.getView(R.id.sort_key_layout);
        final TextView sort_key = holder.getView(R.id.sort_key);

        final ImageView isSelect = holder.getView(R.id.iv_changeCountry_check);//默认选中
        LinearLayout ll3 = holder.getView(R.id.ll_3);//字体框
        tv_name.setText(cityInfo.name);
        String name = SPUtils.getString(context,"name");
        // The match is exact and case-sensitive, and cityInfo.name must not be null.
        if(cityInfo.name .equals(name))
        {
            isSelect.setVisibility(View.VISIBLE);
        }else
        {
            isSelect.setVisibility(View.GONE);
        }



        if (flag)
        {
            // 根据position获取分类的首字母的Char ascii值
            int section = mIndexer.getSectionForPosition(position);
            // 如果当前位置等于该分类首字母的Char的位置,则认为是第一次出现
            if (position == mIndexer.getPositionForSection(section))
            {
                // Takes the first pinyin character, e.g. "beijing" gives "B"; pinyin must be
                // non-empty.
                sort_key.setText(Character
                        .toUpperCase(cityInfo.pinyin.charAt(0)) + "");
                sort_key_layout.setVisibility(View.VISIBLE);
            } else
            {
                sort_key_layout.setVisibility(View.GONE);
            }
        } else
        {
            sort_key_layout.setVisibility(View.GONE);
        }
    }

    public void setIndexer(SectionIndexer mIndexer)
    {
        this.mIndexer = mIndexer;
        flag = true;
    }
}
