/*
 * Shows a country list sorted by initial letter, with a pinned letter header and an A–Z touch
 * strip, and sends the chosen country to the server. initViews collects the letter views, starts
 * MyThread to read the locale's region file into a SiteBSTree whose in-order walk gives the sorted
 * list, and fills the location view. MyThread posts that list to handler, which builds the
 * MySectionIndexer first and then calls setValue to bind the adapter, scroll and touch listeners
 * that read it. Tapping a row, or the ll_action area when the location text names a listed
 * country, calls changeCountry. That saves the country to preferences and calls
 * ChangeCountryPresenter; onChangeResult stores it locally and returns it under "country".
 */
package com.evralix.mvp_view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.beans.CityInfo;
import com.evralix.config.GduConfig;
import com.evralix.dao.UserInfoDao;
import com.evralix.mvp_presenter.ChangeCountryPresenter;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.mvp_view.helper.SiteBSTree;
import com.evralix.mvp_view.iview.IChangeCountryView;
import com.evralix.pro2.R;
import com.evralix.util.CountryUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.spellUtil;
import com.evralix.views.CityInfoAdapter;
import com.evralix.views.MySectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换国家
 */
public class ChangedCountryActivity extends BaseActivity implements View.OnClickListener,IChangeCountryView {
    private TextView title;
    private LinearLayout ll_action;

    private LinearLayout titleLayout;
    private LinearLayout alphabetLayout;
    private ListView lv;
    private TextView title1;
    private TextView location;
    private ImageView iv_check;

    private CityInfoAdapter adapter;

    private MySectionIndexer indexer;
    private List<TextView> alphabetList;
    private RelativeLayout sectionToastLayout;// 悬浮窗布局

    /**
     * Raw lines from the region file; CountryUtils splits each one into a display name and an
     * abbreviation.
     */
    private String[] siteNames;
    /**
     * Replaced by MyThread on its own thread, then read on the main thread by handler and by the
     * ll_action click.
     */
    private List<CityInfo> citys;
    private int contactNumber;
    private ProgressDialog dialog;

    /**
     * Message code MyThread uses to tell handler that the sorted list is ready.
     */
    private final int SUCCESS_BST = 10001;
    private ArrayList<CityInfo> allPlayerInfos;
    /**
     * Section letters; a section index from the indexer or from the touch strip is a position in
     * this string, 0 for A to 25 for Z.
     */
    private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Starts at -1 so the first onScroll call always differs from it and sets the header letter.
     */
    private int lastFirstVisibleItem = -1;
    /**
     * Country from the latest changeCountry call; onChangeResult saves and returns it.
     */
    private String afterChangeCountry;

    public static final int ChangecountryActivity = 261;

    @Override
    public void findViews() {
        title = (TextView) findViewById(R.id.tv_layout_head_title);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout1);
        title1 = (TextView) findViewById(R.id.title1);
        alphabetLayout = (LinearLayout) findViewById(R.id.alphabet_layout);
        location = (TextView) findViewById(R.id.tv_location);
        lv = (ListView) findViewById(R.id.listview_countrys);
        ll_action = (LinearLayout) findViewById(R.id.ll_action);
    }

    @Override
    public void initViews() {
        title.setText(getString(R.string.changeCountry));
        alphabetList = new ArrayList<TextView>();
        alphabetList = new ArrayList<TextView>();
        setAlphabetData();
        getScoringName();
        //定位
        PictureProcessHelper.getInstance().initLocation(getApplication(), GduConfig.GOOGLE_COUNTRY, GduConfig.GD_COUNTRY, location);
        /*如没有定位权限进行弹框提醒*/
        if (location.getText().toString().startsWith(getString(R.string.no_location_perssion_title))) {
            // The location setup writes its text into the location view. When that text starts
            // with the no-permission title, a one-button dialog explains the missing permission,
            // and its button only dismisses it.
            GeneralDialog generalDialog = new GeneralDialog(ChangedCountryActivity.this, R.style.NormalDialog) {
                @Override
                public void positiveOnClick() {
                    dismiss();
                }

                @Override
                public void negativeOnClick() {

                }
            };
            generalDialog.setTitleText(getString(R.string.no_location_perssion_title));
            generalDialog.setContentText(getString(R.string.location_perssion_content));
            generalDialog.setOnlyButton();
            generalDialog.setPositiveButtonText(R.string.Label_Sure);
            generalDialog.show();
        }
    }

    @Override
    public void initLisenter() {
        ll_action.setOnClickListener(this);
    }

    /**
     * 设置列表数据
     *
     * @param infos
     */
    private void setValue(List<CityInfo> infos) {
        adapter = new CityInfoAdapter(this, infos, R.layout.item_change_country);
        adapter.setIndexer(indexer);
        // Binding the adapter and attaching the scroll and letter-strip listeners both depend on
        // indexer sections, so they happen only when there is at least one country; the item click
        // listener is set either way.
        if (infos.size() > 0) {
            setupContactsListView();
            setAlpabetListener();
        }
        allPlayerInfos = (ArrayList<CityInfo>) infos;

        lv.setOnItemClickListener(new MyOnItemClickListener());
    }

    @Override
    public int getContentView() {
        return R.layout.activity_change_country;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_action:
                // Compares the trimmed location text with each country name. The first exact match
                // is applied, and no match does nothing; until MyThread delivers the list, citys
                // is empty and the tap has no effect.
                for (int i = 0; i < citys.size(); i++) {
                    if (location.getText().toString().trim().equals(citys.get(i).name)) {
                        changeCountry(citys.get(i).name, citys.get(i).abbreviation);
                        break;
                    }
                }
                break;
        }
    }

    private void changeCountry(String afterChangeCountry,String afterChangeCountryCode){
        // Preferences are updated here, before the server replies. They get both the name and the
        // combined string from CountryUtils.AppendCountry, which is also what the presenter sends.
        SPUtils.put(this, GduConfig.COUNTRY_NAME, afterChangeCountry);
        SPUtils.put(this, GduConfig.CODE_COUNTRY, CountryUtils.AppendCountry(afterChangeCountryCode, afterChangeCountry));
        //调用更换国家接口
        ChangeCountryPresenter changeCountryPresenter = new ChangeCountryPresenter(ChangedCountryActivity.this);
        changeCountryPresenter.changeCountry(CountryUtils.AppendCountry(afterChangeCountryCode, afterChangeCountry));
        this.afterChangeCountry = afterChangeCountry;
    }

    @Override
    public void onChangeResult(int result) {
        // On result 0 the local user record gets the new country and the caller receives it under
        // "country" with RESULT_OK; other codes go to visitHttpResult.
        if (result == 0) {
            // 2.1设置本地数据库
            UserInfoDao dao = new UserInfoDao();
            dao.saveUserInfo_property("country", afterChangeCountry);
            // 2.2通知调用页面
            Intent data = new Intent();
            data.putExtra("country", afterChangeCountry);
            setResult(RESULT_OK, data);
            exit();
        } else {
            visitHttpResult(result);
        }
    }

    /**
     * 读取城市
     */
    public void getScoringName() {

        // A device locale country of "CN" selects the Chinese region file; any other locale gets
        // the English one.
        if (getResources().getConfiguration().locale.getCountry().equals("CN")){
            siteNames = CountryUtils.read(this, "regioncode_zh__CN.txt");
        }else {
            siteNames = CountryUtils.read(this, "regioncode__en.txt");
        }
        citys = new ArrayList<CityInfo>();
        Thread thread = new Thread(new MyThread());
        // The progress dialog is shown before the thread starts and is dismissed by handler once
        // the list arrives.
        dialog = new ProgressDialog(this);
        dialog.setMessage("请稍后");
        dialog.show();
        thread.start();
    }

    public class MyThread implements Runnable {
        /**
         * Runs off the main thread, so it builds data only and hands the result to handler instead
         * of touching views.
         */
        public void run() {
            //new一个BST树
            SiteBSTree<CityInfo> infoSiteBSTree = new SiteBSTree<CityInfo>();
            if (siteNames != null) {
                for (int i = 0; i < siteNames.length; i++) {
                    //使用spellUtil工具类对字符进行拼音转换（获取到首字母）
                    String firstPinYin = spellUtil.getFirstPinYin(CountryUtils.SpliceCountry(siteNames[i]));
                    //firstPinYin：key,siteNames[i]：名字
                    infoSiteBSTree.insert(firstPinYin, CountryUtils.SpliceCountry(siteNames[i]),CountryUtils.SpliceCountryAbbreviation(siteNames[i]));
                }
            }
            // 将二叉树结果转为集合
            citys = infoSiteBSTree.inOrder();
            // A message is posted only when inOrder returns a list; the list travels in msg.obj
            // and is the same object just stored in citys.
            if (citys != null) {
                Message msg = new Message();
                msg.obj = citys;
                msg.what = SUCCESS_BST;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread's looper and can update views that MyThread must not touch.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SUCCESS_BST) {
                // The indexer is built before setValue, because the adapter and both listeners
                // read it.
                contactNumber = citys.size();
                // 将数据源传入创建分区的indexer
                indexer = new MySectionIndexer(citys, alphabet);
                List<CityInfo> infos = (List<CityInfo>) msg.obj;
                setValue(infos);
                dialog.dismiss();
            }
        }

        ;
    };

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the name and abbreviation from the tapped CityInfo and applies them at once;
            // the row's check icon is then made visible and the adapter asked to redraw.
            String countryName =((CityInfo) parent.getItemAtPosition(position)).name;
            String countryCode =((CityInfo) parent.getItemAtPosition(position)).abbreviation;
            changeCountry(countryName,countryCode);
            iv_check = (ImageView) view.findViewById(R.id.iv_changeCountry_check);
            iv_check.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 为ListView设置分区间的监听器，同时实现悬浮分区头的显示
     */
    private void setupContactsListView() {
        lv.setAdapter(adapter);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // firstVisibleItem：当前能看见的第一个列表项ID（从0开始）
            // visibleItemCount：当前能看见的列表项个数（小半个也算）
            // totalItemCount：列表项共数

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 获取当前组名
                int section = indexer.getSectionForPosition(firstVisibleItem);
                // 获取下一组的位置
                int nextSecPosition = indexer.getPositionForSection(section + 1);

                // 根据listView产生的位置的不同而做相应操作
                if (firstVisibleItem != lastFirstVisibleItem) {
                    // When the first visible row changes, any push offset is cleared and the
                    // header shows that row's section letter, looked up in alphabet by section
                    // index.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    params.topMargin = 0;// 当有两个title要切换时设置距离头部的距离为0
                    titleLayout.setLayoutParams(params);
                    title1.setText(String.valueOf(alphabet.charAt(section)));// 设置当前的title字母
                }

                // The push effect applies only when the second visible row starts the next
                // section, so the next letter's first row sits right below the top row.
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);// 获取当前可看到的ListView中的第一个子控件
                    if (childView != null) {
                        int titleHeight = titleLayout
                                .getHeight();// 获取XML中自定义title的高度
                        int bottom = childView.getBottom();// 每次滑动ListView获取可见的第一个Item，这个Item会随着滑动变化
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();// 获取自定义title的layoutParams

                        // Example: a 40-pixel header and a top row whose bottom edge is at 25 give
                        // topMargin -15, sliding the header up 15 pixels as the next section
                        // arrives.
                        if (bottom < titleHeight) {// 如果滑动ListView第一个Item到达标题栏底部
                            // 那么我们就设置上移我们自定义的title布局的距离topMargin为负，也就是它上移的距离
                            float pushedDistance = bottom - titleHeight;
                            layoutParams.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(layoutParams);
                        } else {
                            // The margin is reset only when it is non-zero, avoiding a layout pass
                            // on every scroll event.
                            if (layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                titleLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                // Remembered so the header letter is reset only when the top row changes.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * 为每个索引设置Touch监听器
     */
    private void setAlpabetListener() {
        alphabetLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The strip is split into 26 equal bands, and the index is y times 26 over the
                // height, truncated. With a height of 520 and y at 130, part is 0.25 and index 6,
                // which is G. Touches above or below the strip are clamped to A (0) or Z (25).
                float height = alphabetLayout.getHeight();
                float y = event.getY();
                // 计算y占高度多少份
                float part = y / height;
                // 26个索引，26等份，每等份占高度26分之1
                float parVal = 1f / 26f;
                // 当前触摸第几个item
                int index = (int) (part / parVal);
                if (index < 0) {
                    index = 0;
                } else if (index > 25) {
                    index = 25;
                }
                // Down and move both jump the list to the first row of the touched letter's
                // section; up does nothing.
                int position = indexer.getPositionForSection(index);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lv.setSelection(position);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lv.setSelection(position);
                        break;

                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Returning true consumes the gesture, so the strip keeps receiving move events
                // after the first down.
                return true;
            }
        });
    }

    /**
     * 设置所有字母到集合中
     */
    private void setAlphabetData() {
        // Views are added in A to Z order, so a list index matches the letter's position in
        // alphabet.
        TextView contactA = (TextView) findViewById(R.id.contact_A);
        alphabetList.add(contactA);
        TextView contactB = (TextView) findViewById(R.id.contact_B);
        alphabetList.add(contactB);
        TextView contactC = (TextView) findViewById(R.id.contact_C);
        alphabetList.add(contactC);
        TextView contactD = (TextView) findViewById(R.id.contact_D);
        alphabetList.add(contactD);
        TextView contactE = (TextView) findViewById(R.id.contact_E);
        alphabetList.add(contactE);
        TextView contactF = (TextView) findViewById(R.id.contact_F);
        alphabetList.add(contactF);
        TextView contactG = (TextView) findViewById(R.id.contact_G);
        alphabetList.add(contactG);
        TextView contactH = (TextView) findViewById(R.id.contact_H);
        alphabetList.add(contactH);
        TextView contactI = (TextView) findViewById(R.id.contact_I);
        alphabetList.add(contactI);
        TextView contactJ = (TextView) findViewById(R.id.contact_J);
        alphabetList.add(contactJ);
        TextView contactK = (TextView) findViewById(R.id.contact_K);
        alphabetList.add(contactK);
        TextView contactL = (TextView) findViewById(R.id.contact_L);
        alphabetList.add(contactL);
        TextView contactM = (TextView) findViewById(R.id.contact_M);
        alphabetList.add(contactM);
        TextView contactN = (TextView) findViewById(R.id.contact_N);
        alphabetList.add(contactN);
        TextView contactO = (TextView) findViewById(R.id.contact_O);
        alphabetList.add(contactO);
        TextView contactP = (TextView) findViewById(R.id.contact_P);
        alphabetList.add(contactP);
        TextView contactQ = (TextView) findViewById(R.id.contact_Q);
        alphabetList.add(contactQ);
        TextView contactR = (TextView) findViewById(R.id.contact_R);
        alphabetList.add(contactR);
        TextView contactS = (TextView) findViewById(R.id.contact_S);
        alphabetList.add(contactS);
        TextView contactT = (TextView) findViewById(R.id.contact_T);
        alphabetList.add(contactT);
        TextView contactU = (TextView) findViewById(R.id.contact_U);
        alphabetList.add(contactU);
        TextView contactV = (TextView) findViewById(R.id.contact_V);
        alphabetList.add(contactV);
        TextView contactW = (TextView) findViewById(R.id.contact_W);
        alphabetList.add(contactW);
        TextView contactX = (TextView) findViewById(R.id.contact_X);
        alphabetList.add(contactX);
        TextView contactY = (TextView) findViewById(R.id.contact_Y);
        alphabetList.add(contactY);
        TextView contactZ = (TextView) findViewById(R.id.contact_Z);
        alphabetList.add(contactZ);
    }

    /**
     * No loading indicator is shown while the change request runs.
     */
    @Override
    public void onPreChange() {

    }

    /**
     * Ignored; the list on this screen comes from the region file read in getScoringName.
     */
    @Override
    public void hadGetAllCountry(List<String> countryList) {

    }
}
