/*
 * Shows a three-entry menu. Each row's click opens another screen, and a version line comes from
 * the installed package info. initViews builds the menu data before attaching the adapter. The
 * adapter tags each row with its position, and onClick turns that position back into a target
 * activity, so the order in initData must match the switch cases.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.beans.MenuBean;
import com.evralix.config.GduConfig;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于我们
 */
public class AboutMeActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private List<MenuBean> data;
    private TextView tv_Version;
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Returns 0 until initData has filled the list.
            return data == null ? 0 : data.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row each time and ignores the recycled view, which is fine for three
            // rows.
            view = LayoutInflater.from(AboutMeActivity.this)
                    .inflate(R.layout.item_layout_menu, null);
            TextView label = view.findViewById(R.id.tv_ItemMenu_Label);
            TextView value = view.findViewById(R.id.tv_ItemMenu_Value);
            View itemLayout = view.findViewById(R.id.ll_ItemMenu);
            label.setText(data.get(i).label);
            // Only the label is shown; the value text stays hidden but still takes up its space.
            value.setVisibility(View.INVISIBLE);
            // The position tag is what onClick reads to choose which screen to open.
            itemLayout.setTag(i);
            itemLayout.setOnClickListener(AboutMeActivity.this);
            return view;
        }
    };

    @Override
    public void findViews() {
        listView = findViewById(R.id.listview_aboutMe);
        tv_Version = findViewById(R.id.tv_aboutMe_AppVersion);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_AboutUs));
        initData();
        // In the text environment a fixed suffix is appended to the version string.
        if (UavStaticVar.isOpenTextEnvironment){
            tv_Version.setText("V" + GduConfig.getPackageInfo(this).versionName+"::2019-04-18 19:48:13");
        }else
            tv_Version.setText("V" + GduConfig.getPackageInfo(this).versionName);
        listView.setAdapter(adapter);
    }

    private void initData() {
        data = new ArrayList<>();
        data.add(new MenuBean(getString(R.string.Label_aboutGDU)));
        data.add(new MenuBean(getString(R.string.Label_feedback)));
        data.add(new MenuBean(getString(R.string.Label_ConnectUS)));
    }

    @Override
    public void initLisenter() {

    }

    @Override
    public void onClick(View view) {
        // Unboxes the Integer tag set in getView; only row layouts carry this tag.
        int position = (int) view.getTag();
        // Positions follow initData: 0 opens the about screen, 1 feedback, 2 contact. Any other
        // value does nothing.
        switch (position) {
            //关于GDU
            case 0:
                startActivity(new Intent(this, AboutGduActivtiy.class));
                break;
            //意见反馈
            case 1:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            //联系我们
            case 2:
                startActivity(new Intent(this, ConnectUsActivity.class));
                break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_about_me;
    }
}
