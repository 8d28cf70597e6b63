/*
 * Shows the user's latest flight record: its time, start place, weather, duration, maximum height
 * and distance. It also shows three swipeable pages that compare the record against stored
 * personal maximums, and it hosts a map child fragment. RequestFlightData picks one of two paths.
 * When the user is online and logged in, it uploads locally stored records through the presenter,
 * then downloads the record list and the detail, which come back through the view callbacks.
 * Otherwise it reads the local database and renders through ShowLocalData. Login, logout and unit
 * events arrive on the event bus; login and unit changes only set flags, which onResume or
 * onHiddenChanged act on later.
 */
package com.evralix.mvp_view.flightrecord;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.config.UavStaticVar;
import com.evralix.event.AccountsLoginEvent;
import com.evralix.event.AccountsQuitEvent;
import com.evralix.event.RecordColseLoginHintHelper;
import com.evralix.event.TransferFlightdataEvent;
import com.evralix.event.UnitChangeEvent;
import com.evralix.mvp_view.flightrecord.FragmentMap.HomeGoogleMapFragment;
import com.evralix.mvp_view.flightrecord.FragmentMap.HomeGuideMapFragment;
import com.evralix.mvp_view.flightrecord.networdrecord.FlightRecordPresenter;
import com.evralix.mvp_view.flightrecord.networdrecord.IFlightRecordView;
import com.evralix.mvp_view.flightrecord.recordpage.BaseRecordPage;
import com.evralix.mvp_view.flightrecord.recordpage.DistanceRecordPage;
import com.evralix.mvp_view.flightrecord.recordpage.FlyTimeRecordPage;
import com.evralix.mvp_view.flightrecord.recordpage.HeightRecordPage;
import com.evralix.pro2.R;
import com.evralix.util.CheckUserIsLogin;
import com.evralix.util.DialogUtils;
import com.evralix.util.SpInfoUtils;
import com.evralix.util.logs.BBLog;
import com.evralix.views.CursorView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * One shared instance is handed out by getInstance. As the presenter's view, this class receives
 * upload and download results through BeginUpload, UploadSuccess, DownloadListSuccess and
 * DownloadDetailSuccess.
 */
public class RecordFragment extends TabFragment implements View.OnClickListener, IFlightRecordView {
    /**
     * Page index sent with every list download; nothing in this class assigns it, so it stays at
     * its default 0.
     */
    private int page;// 分页下载的  tag;

    private FlightRecordPresenter flightRecordPresenter;
    private ViewPager viewPager;
    private CursorView cursorView;
    private DialogUtils dialogUtils;
    /**
     * Tab index: 0 is flight time, 1 is height, 2 is distance. It selects the page in recordPages,
     * the page that gets progress values, and the value ValuesCompare checks.
     */
    private int currentTab;
    /**
     * Filled in tab order by initRecordPagesEvent, so array index and tab index must match.
     */
    private BaseRecordPage[] recordPages = new BaseRecordPage[3];
    private RecordPagerAdapter recordPagerAdapter;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private View flyTimeTab, flyHeightTab, flyDistanceTab;
    private HomeGuideMapFragment recordGuideMapFragment;
    private HomeGoogleMapFragment recordGoogleMapFragment;
    private ImageView shareIv;
    private ShareDataBean bean;
    private TextView recordTimeTv, flyDurationTv, flyHeightTv, flyDistanceTv;
    private MapContainer map_Container;
    private TextView flyDurationTabTv, flyHeightTabTv, flyDistanceTabTv;
    private ImageView toListIv;
    private static RecordFragment recordFragment;
    private TextView mTv_flightStartplace, mTv_flightWindSpeed, mTv_flightFlyLevel, mTv_flightPlaneStyle, mTv_goLogin;
    private ImageView mIv_flightWeather, mIv_flightWindSpeed, mIv_CloseHintButton, mIv_point01, mIv_point02, mIv_point03;
    private LinearLayout mll_FlightWeather_Layout;
    private RelativeLayout mRl_flight_Log, mRl_hide_loginHint_layout;

    private int pager_min;// 飞行时间的 min
    private int pager_seconds;// 飞行时间的 s

    private int flightTime;// 飞行时间
    private String startplace;
    private String flightduration;// 飞行时间 字符串
    private float maxHeight; // 最大的高度
    private float maxDistance; // 距离

    /**
     * Null until the first online request; RequestFlightData queries the database for it only
     * while it is null.
     */
    private List<PlanRecordBean> mAllBean; // 记录
    private DetailFlightRecordBean mDetailRecord;
    /**
     * Records waiting to be uploaded. On the first online load it is the same list object as
     * mAllBean, so clearing it in UploadSuccess empties mAllBean too.
     */
    private List<PlanRecordBean> mDBUploadAllBean = null;// 数据库数据
    private FlightRecordDBManage flightRecordDBManage;


    /**
     * Kept in fields so setShareData can reuse what the current page was given.
     */
    private float pager_time_progress, pager_distance_progress, pager_height_progress;// 右侧数据进度

    private String parameter;// 单位
    /**
     * Values of the first local record, compared with the stored maxima by setLocalExtremeValue.
     */
    private int duration;
    private float height, distance;

    /**
     * Reloaded from preferences every time ExtremeValue runs; they hold the previous maxima, not
     * values just written.
     */
    public static int Max_Duration;// 最大属性
    public static float Max_Height, Max_Distance; // 最大值(公制：兼容英制)
    public static final int FlightAnimationDruation = 1500;
    public static final String JSON = "jsondata";
    private SpInfoUtils spinfoutils;
    private FlightTimeHelper flightTimeHelper;
    private String tadayTime;
    /**
     * Set by AccountsLogin; onResume turns it into a refresh, and onHiddenChanged clears it after
     * reloading.
     */
    private boolean isLoginSuccess;// 登录成功
    /**
     * True after initViews so the first onResume loads data; cleared after each load.
     */
    private boolean isNeedRefresh; // 是否是第一次初始化卸了resume
    /**
     * True in the no-data state (noDataState sets it, haveData clears it); passed to setDefaultBg
     * of the current page.
     */
    private boolean isData;// 是否有数据
    /**
     * Set by RefreshUnits; consumed and cleared by onHiddenChanged.
     */
    private boolean isRefresh;// 刷新数据

    @Override
    protected void initViews(View view) {
        // Runs first so the event bus registration, presenter, database manager and map container
        // exist before any view is used.
        initData(view);
        viewPager = (ViewPager) view.findViewById(R.id.record_fragment_vp);
        cursorView = (CursorView) view.findViewById(R.id.record_fragment_cursor);
        flyTimeTab = view.findViewById(R.id.record_fragment_fly_time_info);
        flyHeightTab = view.findViewById(R.id.record_fragment_max_height_info);
        flyDistanceTab = view.findViewById(R.id.record_fragment_max_distance_info);
        shareIv = (ImageView) view.findViewById(R.id.record_fragment_share);
        toListIv = (ImageView) view.findViewById(R.id.record_fragment_list);
        flyDurationTabTv = (TextView) view.findViewById(R.id.record_fragment_fly_time_tv);
        flyHeightTabTv = (TextView) view.findViewById(R.id.record_fragment_fly_height_tv);
        flyDistanceTabTv = (TextView) view.findViewById(R.id.record_fragment_fly_distance_tv);
        recordTimeTv = (TextView) view.findViewById(R.id.record_fragment_record_time);
        flyDurationTv = (TextView) view.findViewById(R.id.record_fragment_fly_time);
        flyHeightTv = (TextView) view.findViewById(R.id.record_fragment_max_height);
        flyDistanceTv = (TextView) view.findViewById(R.id.record_fragment_max_distance);
        mll_FlightWeather_Layout = (LinearLayout) view.findViewById(R.id.ll_weather_layout);
        mTv_flightStartplace = (TextView) view.findViewById(R.id.tv_flight_record_startplace);
        mIv_flightWeather = (ImageView) view.findViewById(R.id.tv_flight_record_weather);
        mTv_flightWindSpeed = (TextView) view.findViewById(R.id.tv_flight_record_windspeed);
        mIv_flightWindSpeed = (ImageView) view.findViewById(R.id.iv_flight_record_windspeed);
        mTv_flightFlyLevel = (TextView) view.findViewById(R.id.tv_flight_record_flylevel);
        mTv_flightPlaneStyle = (TextView) view.findViewById(R.id.tv_flight_record_planeStyle);
        mRl_flight_Log = (RelativeLayout) view.findViewById(R.id.rl_flight_log);
        mRl_flight_Log.setVisibility(View.GONE);
        mRl_hide_loginHint_layout = (RelativeLayout) view.findViewById(R.id.rl_hide_loginhint_layout);
        mTv_goLogin = (TextView) view.findViewById(R.id.tv_go_login);
        mIv_CloseHintButton = (ImageView) view.findViewById(R.id.iv_close_loginhint);
        mIv_point01 = (ImageView) view.findViewById(R.id.record_fragment_fly_time_over_record);
        mIv_point02 = (ImageView) view.findViewById(R.id.record_fragment_max_height_over_record);
        mIv_point03 = (ImageView) view.findViewById(R.id.record_fragment_max_distance_over_record);
        // Arms the first data load for the next onResume.
        isNeedRefresh = true;
        // Both init calls rely on viewPager, cursorView and the map container found above, so they
        // must stay after the lookups.
        initRecordPagesEvent();
        initFragmentEvent();

    }

    private void initData(View view) {
        // Matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        flightTimeHelper = new FlightTimeHelper();
        if (spinfoutils == null) {
            spinfoutils = new SpInfoUtils();
        }
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils(getActivity());
        }
        flightRecordPresenter = new FlightRecordPresenter(getActivity(), this);
        flightRecordDBManage = FlightRecordDBManage.getInstance(getActivity());
        ScrollView view1 = (ScrollView) view.findViewById(R.id.home_scrollview);
        map_Container = (MapContainer) view.findViewById(R.id.map_container);
        map_Container.setScrollView(view1);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The login flag is not cleared here, so a later onHiddenChanged reloads once more and
        // clears it.
        if (isLoginSuccess) {
            isNeedRefresh = true;
        }

        if (isNeedRefresh) {
            RequestFlightData();
            isNeedRefresh = false;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden value is not checked, so either hiding or showing the fragment reloads while
        // a login or unit change is pending.
        if (isLoginSuccess || isRefresh) {
            RequestFlightData();
            isLoginSuccess = false;
            isRefresh = false;
        }

    }

    /**
     * 登录成功
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void AccountsLogin(AccountsLoginEvent loginEvent) {
        // Only records the login; the reload waits for onResume or onHiddenChanged.
        if (loginEvent.isLoginSuccess()) {
            BBLog.LogE("AccountsLogin", "登录");
            isLoginSuccess = true;
        }
    }

    /**
     * 英制公制刷新
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void RefreshUnits(UnitChangeEvent refreshEvent) {
        // Only records the unit change; onHiddenChanged performs the reload with the new unit.
        if (refreshEvent.isRefresh()) {
            BBLog.LogE("AccountsLogin", "刷新");
            isRefresh = true;
        }
    }

    /**
     * 退出登录
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void AccountsQuit(AccountsQuitEvent quitEvent) {
        // Clears the display at once instead of deferring. noDataState runs before
        // ExitLoginCleanData so isData is true when setDefaultBg reads it.
        if (quitEvent.isQuitSuccess()) {
            BBLog.LogE("AccountsQuit", "退出");
            noDataState();
            ExitLoginCleanData();
            // 只有当前使用的地图被创建
            if (recordGuideMapFragment != null) {
                recordGuideMapFragment.CleanMap();
            }
            if (recordGoogleMapFragment != null) {
                recordGoogleMapFragment.CleanMap();
            }
        }
    }

    /**
     * Online and logged in, local records are loaded once and uploaded first if no upload is
     * running; UploadSuccess then starts the download. For example, if mAllBean is null and the
     * database returns two records, StartUploadList gets both. After a successful upload the
     * shared list is empty, so the next call downloads directly. Offline, logged-in users get
     * queryLimitData and logged-out users get queryUidData, both rendered by ShowLocalData.
     */
    private void RequestFlightData() {

        // The isOpen3G flag counts as a connection even when isNetworkAvailable is false.
        if ((CheckUserIsLogin.isNetworkAvailable() || UavStaticVar.isOpen3G) && CheckUserIsLogin.isLogin()) {

            if (mAllBean == null) {
                List<PlanRecordBean> planRecordBeen = flightRecordDBManage.queryLimitData();
                mAllBean = planRecordBeen;
                mDBUploadAllBean = mAllBean;
            }

            if (mDBUploadAllBean != null && mDBUploadAllBean.size() > 0 && !flightRecordPresenter.isUploading) {
                flightRecordPresenter.StartUploadList(mDBUploadAllBean);
            } else {
                flightRecordPresenter.UploadDownload(page);
            }
        } else {
            if (CheckUserIsLogin.isLogin()) {
                mAllBean = flightRecordDBManage.queryLimitData();
                ShowLocalData(mAllBean);
            } else {
                mAllBean = flightRecordDBManage.queryUidData();
                ShowLocalData(mAllBean);
            }

        }
    }

    /**
     * Keys must match the ones setLocalExtremeValue writes; the values land in the shared static
     * fields.
     */
    public void getLocalExtremeValue() {
        Max_Duration = spinfoutils.getInt("maxdurations");
        Max_Height = spinfoutils.getFloat("maxheight");
        Max_Distance = spinfoutils.getFloat("maxdistance"); // 公制
    }

    /**
     * ExtremeValue runs first so the statics hold the previous maxima before the comparison.
     * Example: stored maxheight 80 and height 95 shows the height marker and writes 95, while
     * Max_Height stays 80 until the next read. Only larger values are written.
     */
    private void setLocalExtremeValue() {
        ExtremeValue(duration, height, distance);
        if (duration > Max_Duration) {
            spinfoutils.putInt("maxdurations", duration);
        }
        if (height > Max_Height) {
            spinfoutils.putFloat("maxheight", height);
        }
        if (distance > Max_Distance) {
            spinfoutils.putFloat("maxdistance", distance); // 公制
        }
    }

    /**
     * Shows the map and switches the three value texts to the dark colour.
     */
    private void haveData() {
        isData = false;
        map_Container.setVisibility(View.VISIBLE);
        flyDurationTv.setTextColor(getResources().getColor(com.evralix.pro2.R.color.pf_color_262627));
        flyHeightTv.setTextColor(getResources().getColor(com.evralix.pro2.R.color.pf_color_262627));
        flyDistanceTv.setTextColor(getResources().getColor(com.evralix.pro2.R.color.pf_color_262627));
    }

    /**
     * Greys the value texts only; hiding the map and zeroing the texts is left to
     * ExitLoginCleanData.
     */
    private void noDataState() {
        isData = true;
        flyDurationTv.setTextColor(getResources().getColor(R.color.pf_color_a8a8a9));
        flyHeightTv.setTextColor(getResources().getColor(R.color.pf_color_a8a8a9));
        flyDistanceTv.setTextColor(getResources().getColor(R.color.pf_color_a8a8a9));
    }

    /**
     * Resets every value text to zero in the current unit, drops the loaded detail and share data,
     * and hides the map.
     */
    private void ExitLoginCleanData() {
        parameter = UavStaticVar.isMetric ? "m" : "ft";
        mDetailRecord = null;
        bean = null;
        // 第三方地图
        map_Container.setVisibility(View.GONE);
        recordTimeTv.setText("");
        flyDurationTv.setText("00:00");
        flyHeightTv.setText("0.0" + parameter);
        flyDistanceTv.setText("0.0" + parameter);
        // Reads isData, so noDataState or haveData must have run before this.
        recordPages[currentTab].setDefaultBg(isData);
        recordPages[0].exitLogin(CheckUserIsLogin.isLogin());
        recordPages[1].exitLogin(CheckUserIsLogin.isLogin());
        recordPages[2].exitLogin(CheckUserIsLogin.isLogin());
    }

    /**
     * The first list element is the record shown. Its timestamp selects the detail rows,
     * ReplaceDataHelper turns those rows into the detail bean, and the views and current page are
     * filled from it. An empty or null list falls back to the zeroed no-data display.
     */
    private void ShowLocalData(List<PlanRecordBean> mAllBean) {
        if (mAllBean != null && mAllBean.size() > 0) {
            // The login hint is visible only to logged-out users.
            mRl_hide_loginHint_layout.setVisibility(CheckUserIsLogin.isLogin() ? View.GONE : View.VISIBLE);
            haveData();
            int timestamp = mAllBean.get(0).getTimestamp();
            duration = mAllBean.get(0).getFlightime();
            height = mAllBean.get(0).getMaxHeight();
            distance = mAllBean.get(0).getMaxDistense();// 本地数据库有保存公制

            // Needs duration, height and distance assigned just above.
            setLocalExtremeValue();

            List<PlanRecordBean> detailList = flightRecordDBManage.queryDetailedData(timestamp);
            ReplaceDataHelper replaceDataHelper = new ReplaceDataHelper();
            mDetailRecord = replaceDataHelper.replaceDataBean(detailList);
            setViewParameter();

            switchTab(currentTab == -1 ? 0 : currentTab);
            // Posts the same event DownloadDetailSuccess sends for network data, using the first
            // detail row's JSON.
            EventBus.getDefault().post(new TransferFlightdataEvent(detailList.get(0).getJson()));
        } else {
            noDataState();
            ExitLoginCleanData();
        }
    }

    /**
     * Reads mDetailRecord straight away, so callers set it first. Duration is split into minutes
     * and seconds: 125 seconds becomes getflightTime(2, 5). Height and distance are converted by
     * the helper and get an "m" or "ft" suffix from isMetric.
     */
    private void setViewParameter() {

        tadayTime = flightTimeHelper.SwitchTimestamp_ymdhms(mDetailRecord.getTimestamp() + "");

        ListSpinJson listSpinJson = new ListSpinJson();
        // If isContain is false the raw start place is shown; otherwise the GD_CITY preference is
        // used, with the raw start place as its default.
        if (listSpinJson.isContain(mDetailRecord.getStartPlace()) == false) {
            startplace = mDetailRecord.getStartPlace();
        } else {
            startplace = SpUtils.getInstance().getString(GduConfig.GD_CITY, mDetailRecord.getStartPlace());
        }
        flightTime = mDetailRecord.getMaxflightDuration();
        flightduration = flightTimeHelper.getflightTime(flightTime / 60, flightTime % 60);
        maxHeight = flightTimeHelper.getfloatMaxHeightValue(mDetailRecord.getMaxHeight());
        maxDistance = flightTimeHelper.getfloatMaxDistenseValue(mDetailRecord.getMaxDistense(), 1);
        // 天气处理成3个属性
        String[] mWeather = new String[]{"0", "0", "0"};
        // Weather is parsed only when it is non-empty, not the text "null", and contains a comma.
        // Otherwise the weather row is hidden and the three "0" defaults fill the views.
        if (mDetailRecord != null && mDetailRecord.getWeather().length() > 0 && !mDetailRecord.getWeather().equals("null") && mDetailRecord.getWeather().contains(",")) {
            mWeather = flightTimeHelper.formatWeather(mDetailRecord.getWeather());
        } else {
            mll_FlightWeather_Layout.setVisibility(View.GONE);
        }
        recordTimeTv.setText(tadayTime);
        mTv_flightStartplace.setText(startplace);
        mIv_flightWeather.setImageResource(WeatherQueryHelper.getFlightRecordWeather_PicId(mWeather[0]));

        mTv_flightWindSpeed.setText(mWeather[1]);
        mTv_flightFlyLevel.setText(mWeather[2]);
        mTv_flightPlaneStyle.setText(" ");// 填充为空
        String unit = UavStaticVar.isMetric ? "m" : "ft";
        flyDurationTv.setText(flightduration);
        flyHeightTv.setText(maxHeight + unit);
        flyDistanceTv.setText(maxDistance + unit);
    }

    /**
     * Only the page for currentTab is updated. Without a loaded detail it gets zero progress and
     * zero text. Max_Height passes through the same height converter as maxHeight, so both sides
     * of that progress use the same unit.
     */
    private void setPagerParameter() {
        recordPages[currentTab].setDefaultBg(isData);
        if (mDetailRecord != null) {
            // Index 0 of the helper's result is minutes and index 1 is seconds, the values also
            // copied into the share data.
            pager_min = flightTimeHelper.getFlightTime03(flightTime)[0];
            pager_seconds = flightTimeHelper.getFlightTime03(flightTime)[1];
            pager_time_progress = flightTimeHelper.getProgress(flightTime, Max_Duration);
            pager_height_progress = flightTimeHelper.getProgress(maxHeight, flightTimeHelper.getfloatMaxHeightValue(Max_Height));
            pager_distance_progress = flightTimeHelper.getProgress(maxDistance, flightTimeHelper.getfloatMaxDistenseValue(Max_Distance, 0));
            recordPages[currentTab].setProgress(pager_time_progress, pager_height_progress, pager_distance_progress);
            recordPages[currentTab].setText(pager_min, pager_seconds, maxDistance, maxHeight);
        } else {
            recordPages[currentTab].setProgress(0f, 0f, 0f);
            recordPages[currentTab].setText(0, 0, 0f, 0f);
        }
    }

    /**
     * Exactly one map fragment is used, chosen by isAmap. Its shared instance may already be
     * attached from an earlier view, and adding an attached fragment again throws
     * IllegalStateException. In that case it is only hidden. Each branch commits the single
     * transaction once.
     */
    private void initFragmentEvent() {
        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (UavStaticVar.isAmap) {
            recordGuideMapFragment = HomeGuideMapFragment.getInstance();
            if (recordGuideMapFragment.isAdded()) {
                fragmentTransaction.hide(recordGuideMapFragment).commit();
            } else {
                fragmentTransaction.add(R.id.record_fragment_map, recordGuideMapFragment).commit();
            }
        } else {
            recordGoogleMapFragment = HomeGoogleMapFragment.getInstance();
            if (recordGoogleMapFragment.isAdded()) {
                fragmentTransaction.hide(recordGoogleMapFragment).commit();
            } else {
                fragmentTransaction.add(R.id.record_fragment_map, recordGoogleMapFragment).commit();
            }
        }
    }

    private void initRecordPagesEvent() {
        View cursorLayout = View.inflate(getActivity(), R.layout.play_back_cursor_layout, null);
        // Three cursor positions, one per record page.
        cursorView.setCursorView(cursorLayout, 3);
        recordPages[0] = new FlyTimeRecordPage(getActivity());
        recordPages[0].initView();
        recordPages[1] = new HeightRecordPage(getActivity());
        recordPages[1].initView();
        recordPages[2] = new DistanceRecordPage(getActivity());
        recordPages[2].initView();
        recordPagerAdapter = new RecordPagerAdapter(getActivity(), recordPages);
        viewPager.setAdapter(recordPagerAdapter);

    }

    /**
     * Keeps the cursor, the pager and the tab highlights in step; any index other than 0 or 1
     * highlights the distance tab.
     */
    public void switchTab(int tab) {
        currentTab = tab;
        cursorView.scrollToPosition(currentTab);
        viewPager.setCurrentItem(currentTab);
        flyTimeTab.setSelected(false);
        flyHeightTab.setSelected(false);
        flyDistanceTab.setSelected(false);

        if (currentTab == 0) {
            flyTimeTab.setSelected(true);
        } else if (currentTab == 1) {
            flyHeightTab.setSelected(true);
        } else {
            flyDistanceTab.setSelected(true);
        }
        // Refreshes the newly selected page with the current record's progress and text.
        setPagerParameter();
    }

    @Override
    protected int getBodyView() {
        return R.layout.record_layout;
    }

    @Override
    protected void initListener() {
        flyTimeTab.setOnClickListener(this);
        flyHeightTab.setOnClickListener(this);
        flyDistanceTab.setOnClickListener(this);
        shareIv.setOnClickListener(this);
        toListIv.setOnClickListener(this);
        mTv_goLogin.setOnClickListener(this);
        mIv_CloseHintButton.setOnClickListener(this);
        // Swipes go through switchTab just as tab taps do, so both paths update the cursor and
        // page data the same way.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switchTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * Copies the values on screen, and progress left from the last setPagerParameter, into the
     * bean. It dereferences mDetailRecord, so onClick calls it only after a null check.
     */
    private void setShareData(ShareDataBean shareDataBean) {
        shareDataBean.setStartplace(startplace);
        shareDataBean.setFlightdata(flightTimeHelper.SwitchTimestamp_md(mDetailRecord.getTimestamp()));
        shareDataBean.setFlightduration_string(flightduration);
        shareDataBean.setMaxHeight(maxHeight);
        shareDataBean.setMaxDistance(maxDistance);
        shareDataBean.setMin(pager_min);
        shareDataBean.setSeconds(pager_seconds);
        shareDataBean.setTime_progress(pager_time_progress);
        shareDataBean.setHeight_progress(pager_height_progress);
        shareDataBean.setDistance_progress(pager_distance_progress);
        shareDataBean.setShareType(currentTab);
        shareDataBean.setNewRecord(ValuesCompare());
    }

    /**
     * Uses >=, so a record equal to the stored maximum counts as new. Example: stored Max_Height
     * 120 and a record height of 120 on tab 1 returns true. The detail values are compared raw, as
     * stored, not converted for display.
     */
    private boolean ValuesCompare() {
        boolean isNew = false;
        if (currentTab == 0) {
            isNew = mDetailRecord.getMaxflightDuration() >= Max_Duration ? true : false;
        } else if (currentTab == 1) {
            isNew = mDetailRecord.getMaxHeight() >= Max_Height ? true : false;
        } else {
            isNew = mDetailRecord.getMaxDistense() >= Max_Distance ? true : false;
        }
        return isNew;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_fragment_fly_time_info:
                switchTab(0);
                break;

            case R.id.record_fragment_max_height_info:
                switchTab(1);
                // ExtremeValue sets the height and distance markers, and tapping those tabs hides
                // them; the time tab has no marker handling here.
                mIv_point02.setVisibility(View.GONE);
                break;
            case R.id.record_fragment_max_distance_info:
                switchTab(2);
                mIv_point03.setVisibility(View.GONE);
                break;
            case R.id.record_fragment_share:
                // Sharing needs a login and a loaded detail; otherwise the user sees the login
                // screen or a no-record toast.
                if (CheckUserIsLogin.isLogin()) {
                    if (mDetailRecord != null) {
                        bean = new ShareDataBean();
                        setShareData(bean);
                        Intent intent = new Intent(getActivity(), RecordShareActivity.class);
                        intent.putExtra("shareEvent", bean);
                        // Started through the host activity, unlike the list screen below, which
                        // uses this fragment's own startActivityForResult.
                        getActivity().startActivityForResult(intent, RecordShareActivity.RequestCode_RecordShare);
                    } else {
                        dialogUtils.CreateToastDialog(getString(R.string.Label_Record_Record_NoRecord));
                    }
                } else {
                    CheckUserIsLogin.GoLogin2Register(getActivity());
                }
                break;
            case R.id.record_fragment_list:
                // Request code 0x4010 matches the case in onActivityResult that arms a refresh
                // when the list screen returns OK.
                startActivityForResult(new Intent(getActivity(), FlightRecordActivity.class), 0x4010);
                break;
            case R.id.tv_go_login:
                if (!CheckUserIsLogin.isLogin())
                    CheckUserIsLogin.GoLogin2Register(getActivity());
                break;
            case R.id.iv_close_loginhint:
                // The hint is hidden through the helper's exit animation rather than a direct
                // visibility change.
                RecordColseLoginHintHelper.getInstance().loginLayoutOutAnima(mRl_hide_loginHint_layout);
                break;
            default:
                break;
        }

    }

    /**
     * Lazily creates one instance and keeps it in a static field; no synchronisation is applied.
     */
    public static RecordFragment getInstance() {
        if (recordFragment == null) {
            recordFragment = new RecordFragment();
        }

        return recordFragment;
    }

    @Override
    public void BeginUpload() {

    }

    // 分页上传的回调;
    @Override
    public void UploadSuccess(int code) {
        if (code == 0) {
            if (mDBUploadAllBean != null) {
                mDBUploadAllBean.clear();
            }
            flightRecordPresenter.UploadDownload(page);
        } else {
            dialogUtils.CreateToastDialog(getString(R.string.Label_Record_Record_UploadFail));
        }
    }

    @Override
    public void DownloadListSuccess(int code, List<PlanRecordBean> mAllBean) {
        if (code == 0) {
            this.mAllBean = mAllBean;
            List<PlanRecord> mAllData = FlightRecordDBManage.getInstance(getActivity()).parse2PlanList(this.mAllBean);
            BBLog.LogE("DownloadListSuccess", mAllData.get(0).getBean().get(0).getTimestamp() + "");
            int uid = mAllData.get(0).getBean().get(0).getUid();
            // 获取到最新的数据就请求详细数据
            flightRecordPresenter.UploadDetailedFlightData(uid);
            ExtremeValue(mAllData.get(0).getBean().get(0).getFlightime(), mAllData.get(0).getBean().get(0).getMaxHeight(), mAllData.get(0).getBean().get(0).getMaxDistense());
        } else {
            noDataState();
        }
    }

    @Override
    public void DownloadDetailSuccess(int code, DetailFlightRecordBean mDetailRecord) {
        // Logs the detail id before the code is checked.
        BBLog.LogE("DownloadDetailSuccess", code + "是否为空：" + mDetailRecord.getId());
        if (code == 0) {
            // setViewParameter must run before switchTab, because setPagerParameter reads
            // flightTime, maxHeight and maxDistance that it fills in.
            this.mDetailRecord = mDetailRecord;
            haveData();
            EventBus.getDefault().post(new TransferFlightdataEvent(mDetailRecord.getJson()));
            setViewParameter();
            switchTab(currentTab == -1 ? 0 : currentTab);
        } else {
            noDataState();
        }
    }

    /**
     * Reloads the stored maxima, then shows a marker only for a strictly greater value. Example:
     * Max_Distance 500 and distance 500 hides the distance marker, even though ValuesCompare's >=
     * would report that record as new.
     */
    private void ExtremeValue(int duration, float height, float distance) {
        getLocalExtremeValue();
        if (height > Max_Height) {
            mIv_point02.setVisibility(View.VISIBLE);
        } else {
            mIv_point02.setVisibility(View.GONE);
        }
        if (distance > Max_Distance) {
            mIv_point03.setVisibility(View.VISIBLE);
        } else {
            mIv_point03.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three request codes act alike on RESULT_OK: they only arm a refresh, and the reload
        // itself happens in the onResume that follows the return.
        switch (requestCode) {
            case 0x4005:
                if (resultCode == Activity.RESULT_OK) {
                    loginRefreshData();
                }
                break;
            case 0x4010:
                if (resultCode == Activity.RESULT_OK) {
                    loginRefreshData();
                }
                break;
            case RecordShareActivity.RequestCode_RecordShare:
                if (resultCode == Activity.RESULT_OK) {
                    loginRefreshData();
                }
                break;
            default:
                break;
        }

    }

    public void loginRefreshData() {
        // The flag is set only when a network reload can happen; offline, nothing is armed.
        if ((CheckUserIsLogin.isNetworkAvailable() || UavStaticVar.isOpen3G) && CheckUserIsLogin.isLogin()) {
            isNeedRefresh = true;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown, balancing the register in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
