/*
 * Shows the contact screen as two lists, phones and emails, each filled from a string array
 * resource whose entries hold a label and a value separated by "|". Each row is split into two
 * text fields. The offices list is hidden and gets no adapter here. The views must be found before
 * initViews sets adapters on them. After the adapters are set, each list's height is fixed to its
 * row count times one row plus one spacing, so the list is tall enough for every row.
 */
package com.evralix.mvp_view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;

public class ConnectUsActivity extends BaseActivity {
    /**
     * The three lists are looked up in findViews; offices is found only so it can be hidden.
     */
    private ListView phones,emails,offices;

    @Override
    public void findViews() {
        phones = (ListView)findViewById(R.id.listView_phones);
        emails = (ListView)findViewById(R.id.listView_emals);
        offices = (ListView)findViewById(R.id.listView_office);
        // GONE, unlike INVISIBLE, frees the space the office list would take in the layout.
        offices.setVisibility(View.GONE);

    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_ConnectUS));
        // Each array entry must look like "label|value"; MyAdapter.getView splits it into two
        // parts.
        phones.setAdapter(new MyAdapter(getResources().getStringArray(R.array.GDUPhones)));
        emails.setAdapter(new MyAdapter(getResources().getStringArray(R.array.GDUemails)));
        // The heights are set after the adapters, because getCount reads the array lengths through
        // them.
        setListViewHeight(phones,phones.getAdapter().getCount());
        setListViewHeight(emails,emails.getAdapter().getCount());
    }
    /**
     * The height is length times (row height + spacing), with both dimensions read as whole
     * pixels; for example, with a 48px row, a 1px spacing and 3 entries, the list becomes 3*48 +
     * 3*1 = 147px tall.
     */
    private void setListViewHeight(ListView listView,int length){
        int listViewheight = getResources().getDimensionPixelOffset(R.dimen.height_my_list_item)*length;
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height=listViewheight+length*getResources().getDimensionPixelOffset(R.dimen.space_personDetail_1dp);
        listView.setLayoutParams(layoutParams);
    }
    /**
     * Same formula as setListViewHeight, but the row height comes from the pf_ui_size_283
     * dimension.
     */
    private void setListViewHeight1(ListView listView,int length){
        int listViewheight = getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_283)*length;
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height=listViewheight+length*getResources().getDimensionPixelOffset(R.dimen.space_personDetail_1dp);
        listView.setLayoutParams(layoutParams);
    }


    @Override
    public void initLisenter() {

    }


    @Override
    public int getContentView() {

        return R.layout.activity_connect_us;
    }



    /**
     * Binds each "label|value" string of one array to a menu-style row, with the arrow hidden.
     */
    private class MyAdapter extends BaseAdapter {


        private String []data;
        public MyAdapter(String [] data){
            this.data = data;
        }

        @Override
        public int getCount() {
            // A null array gives an empty list instead of a NullPointerException.
            return data == null?0:data.length;
        }

        @Override
        public Object getItem(int position) {
            // The boxed position is returned rather than the string, so callers of getItem get an
            // Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View  myConvertView;

            // A new row is inflated on every call; convertView is never reused.
            myConvertView = LayoutInflater.from(ConnectUsActivity.this).inflate(R.layout.item_layout_menu,null);
            TextView itemMenu_Label,itemMenu_Value;
            View itemMenu_Arrow;
            itemMenu_Label = (TextView) myConvertView.findViewById(R.id.tv_ItemMenu_Label);
            itemMenu_Value  = (TextView) myConvertView.findViewById(R.id.tv_ItemMenu_Value);
            itemMenu_Arrow = myConvertView.findViewById(R.id.iv_ItemMenu_Arrow);
            System.out.println(data[position]);
            // split takes a regex, so the pipe is escaped to match it literally; " Sales|123 "
            // trims to "Sales|123" and yields ["Sales","123"]. An entry with no "|" yields one
            // part, and texts[1] then throws ArrayIndexOutOfBoundsException.
            String [] texts = data[position].trim().split("\\|");
            itemMenu_Label.setText(texts[0]);
            itemMenu_Value.setText(texts[1]);
            itemMenu_Arrow.setVisibility(View.GONE);



            return myConvertView;
        }
    }
    /** 办公地址 适配器*/
    private class OfficeAdapter extends BaseAdapter {


        /**
         * Same count, item and split rules as MyAdapter, but rows use the office info layout and
         * have no arrow to hide.
         */
        private String []data;
        public OfficeAdapter(String [] data){
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null?0:data.length;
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
            View  myConvertView;

            myConvertView = LayoutInflater.from(ConnectUsActivity.this).inflate(R.layout.item_layout_office_info,null);
            TextView itemMenu_Label,itemMenu_Value;

            itemMenu_Label = (TextView) myConvertView.findViewById(R.id.tv_ItemMenu_Label);
            itemMenu_Value  = (TextView) myConvertView.findViewById(R.id.tv_ItemMenu_Value);

            // Only the ends of the whole entry are trimmed, so spaces around the "|" stay in the
            // label and the value.
            String [] texts = data[position].trim().split("\\|");
            itemMenu_Label.setText(texts[0]);
            itemMenu_Value.setText(texts[1]);


            return myConvertView;
        }
    }



}
