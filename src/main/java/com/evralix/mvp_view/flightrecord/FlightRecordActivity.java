/*
 * Shows the user's flight records grouped into plans, with the flight count, flight time and
 * distance totals at the top. On open, a worker thread reads the records from the local database
 * and measures each flight's track from its coordinate JSON. Flights of 20000 m or more are
 * dropped, and the results are posted as numbered messages to the handler, which updates the views
 * on the UI thread. Tapping a record fetches its detail from the presenter when online and logged
 * in, and otherwise reads it from the database; on success both routes end in initFlightData,
 * which opens the detail screen. The presenter reports back through UploadSuccess,
 * DownloadListSuccess and DownloadDetailSuccess, and each downloaded page is added to
 * mAllPlanRecordBean.
 */
package com.evralix.mvp_view.flightrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.flightrecord.networdrecord.FlightRecordPresenter;
import com.evralix.mvp_view.flightrecord.networdrecord.IFlightRecordView;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.logs.YhLog;
import com.evralix.views.PinnedHeaderExpandableListView;
import com.evralix.views.scrollview.SetListViewHeightUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class FlightRecordActivity extends BaseActivity implements View.OnClickListener
        , IFlightRecordView {
    /**
     * Only request code handled in onActivityResult; a result carrying it reruns UpdateEvent.
     */
    public final int RequestCode_RecordList = 0x4010;

    /**
     * Passed by GoLogin2Register when opening the login screen; onActivityResult has no case for
     * it, so returning from login does nothing there.
     */
    public final int RequestCode = 0x4005;
    /**
     * Intent extra keys read by the detail screen: the detail bean and the summed track length in
     * metres.
     */
    public final String PLANRECORDBEAN = "detailplanrecord";
    public final String TOTALDISTANCE = "totaldistance";
    /*----------控件-------------*/
    private TextView mTv_Title, mTv_Retry, mTv_upadte;
    private ImageView mIv_Back;
    private LinearLayout mll_Empty_nodata, mll_Empty_noNetwork;

    /**
     * Hidden in findViews, so the totals row shows only count and time beside the distance.
     */
    private LinearLayout ll_item2;//默认高度来隐藏高度
    private TextView tv_fly_diatance, tv_item1, tv_item3;//合计
    private TextView tv_item1_describe, tv_item3_describe, tv_item2_describe;

    private PullToRefreshListView pullToRefreshListView;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private PHEListAdapter mPHEListAdapter;
    /**
     * Filled from the database only while null, so later UpdateEvent calls reuse the list from the
     * first query.
     */
    private List<PlanRecordBean> mAllBean;
    /**
     * Bound to the adapter, and indexed by group and child position in the child click listener,
     * so it must match what the list shows.
     */
    private List<PlanRecord> mPlanRecord;//解析本地处理后的数据
    private com.evralix.mvp_view.uav_realname_register.GuideReverseGeocod guideReverseGeocod;
    private FlightRecordDBManage flightRecordDBManage;
    /**
     * Summed in initFlightData and set back to 0 after the intent is built, so each click starts
     * from zero.
     */
    private float detailTotalDistance;//详细界面的飞行距离
    private List<PlanRecordBean> group_recordBean;
    private FlightTimeHelper flightTimeHelper;
    /**
     * Metres over all kept flights; reset to 0 at the start of each ShowLocalData pass.
     */
    private float totalDistance;//总飞行距离
    private PinnedHeaderExpandableListView mPHEListView;//计划分组控件
    /*------网络---*/
    private FlightRecordPresenter flightRecordPresenter;
    private boolean isData;
    /**
     * Holds every downloaded page; used to rebuild the adapter and to decide whether the empty
     * layout is shown.
     */
    private List<PlanRecordBean> mAllPlanRecordBean = new ArrayList<PlanRecordBean>();
    /**
     * Starts at 1 and is incremented before each pull-to-refresh request, so each pull asks for
     * the next page.
     */
    private int page = 1;//分页加载的页
    private List<PlanRecordBean> mDBUploadAllBean = null;
    private Up2DowAnimationHelper animationHelper;
    private DialogUtils dialogUtils;

    @Override
    public void BeginUpload() {
    }

    @Override
    public int getContentView() {
        return R.layout.activity_flight_record;
    }

    @Override
    public void findViews() {
        //初始化DB管理
        flightRecordDBManage = FlightRecordDBManage.getInstance(FlightRecordActivity.this);
        // The presenter gets this activity as its view and calls the IFlightRecordView methods
        // below when requests finish.
        flightRecordPresenter = new FlightRecordPresenter(this, this);
        mIv_Back = (ImageView) findViewById(R.id.iv_title_Setting_Back);
        mTv_Title = (TextView) findViewById(R.id.tv_title_Setting_title);
        mTv_upadte = (TextView) findViewById(R.id.tv_title_right_content);
        // The refresh button starts hidden, so its onClick branch runs only if it is made visible.
        mTv_upadte.setVisibility(View.GONE);
        //空数据
        mll_Empty_nodata = (LinearLayout) findViewById(R.id.ll_empty_nodata);
        mll_Empty_noNetwork = (LinearLayout) findViewById(R.id.ll_empty_noNetwork);
        mTv_Retry = (TextView) findViewById(R.id.tv_Retry_network);
        mTv_Retry.setVisibility(View.GONE);//飞行记录中没有屏蔽该按钮
        //顶部的合计
        tv_fly_diatance = (TextView) findViewById(R.id.tv_fly_diatance);
        tv_item1 = (TextView) findViewById(R.id.tv_item1);
        ll_item2 = (LinearLayout) findViewById(R.id.ll_item2);
        tv_item3 = (TextView) findViewById(R.id.tv_item3);
        ll_item2.setVisibility(View.GONE);
        tv_item1_describe = (TextView) findViewById(R.id.tv_item1_describe);
        tv_item1_describe.setText(com.evralix.pro2.R.string.Label_Record_Detail_flightNum);//飞行次数
        tv_item3_describe = (TextView) findViewById(R.id.tv_item3_describe);
        tv_item3_describe.setText(R.string.Label_Record_Detail_flightTime);//飞行时间
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sv_flight_record);
        mPHEListView = (PinnedHeaderExpandableListView) findViewById(R.id.phe_flight_record_list);
    }

    /**
     * Order matters: animationHelper and dialogUtils must exist before UpdateEvent uses them, and
     * initData creates the adapter that ShowLocalData reads.
     */
    @Override
    public void initViews() {
        mTv_Title.setText(R.string.fly_record);
        mTv_upadte.setBackground(getResources().getDrawable(R.drawable.record_list_refresh));
        //飞行记录有动画
        animationHelper = new Up2DowAnimationHelper(this, mTv_upadte);
        dialogUtils = new DialogUtils(this);
        flightTimeHelper = new FlightTimeHelper();
        initData();
        UpdateEvent();
    }

    /**
     * The isRunAnimation guard keeps repeated taps during a load from starting a second worker
     * thread; the wait dialog and animation end when message 8 arrives.
     */
    public void UpdateEvent() {
        if (!animationHelper.isRunAnimation) {//非刷新状态
            animationHelper.StartAnimation();
            dialogUtils.creatWaitDialog(this, "", getString(R.string.laoding));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mAllBean == null) {
                        mAllBean = flightRecordDBManage.queryUidData();
                    }
                    YhLog.LogE("mAllBean=" + mAllBean.size());
                    ShowLocalData(mAllBean);
                }
            }).start();
        }
    }

    /**
     * 显示本地数据
     */
    private void ShowLocalData(List<PlanRecordBean> mAllBean) {
        // A null or empty list sends message 7 for the empty layout; either way message 8 ends the
        // spinner and dialog.
        if (mAllBean != null && mAllBean.size() > 0) {
            //解析成分组数据
            mPlanRecord = flightRecordDBManage.parse2PlanList(mAllBean);
            //------搜集距离超出的数据
            CoordinateConverter converter = new CoordinateConverter(this);
            converter.from(CoordinateConverter.CoordType.GPS);
            List<PlanRecordBean> RemoveList_DataOut = new ArrayList<PlanRecordBean>();
            List<PlanRecord> RemovePlanRecord = new ArrayList<PlanRecord>();
            int totaltime = 0;
            totalDistance = 0;
            // For each flight, its detail rows are loaded by timestamp, turned into one bean, and
            // its JSON is parsed into points whose segment lengths are summed.
            for (int i = 0; i < mPlanRecord.size(); i++) {
                for (int j = 0; j < mPlanRecord.get(i).getBean().size(); j++) {
                    List<PlanRecordBean> bean2;
                    bean2 = flightRecordDBManage.queryDetailedData(mPlanRecord.get(i).getBean().get(j).getTimestamp());
                    ReplaceDataHelper helper = new ReplaceDataHelper();
                    DetailFlightRecordBean dataBean = helper.replaceDataBean(bean2);
                    ListSpinJson transform = new ListSpinJson();
                    float dataNum = 0;
                    List<LatLng> latLng = transform.AmapjsonOrlist(dataBean.getJson());
                    // Stops at size - 1 so each point pairs with the next; a track with 0 or 1
                    // points sums to 0.
                    for (int m = 0; m < latLng.size() - 1; m++) {
                        LatLng p1 = latLng.get(m);
                        converter.coord(p1);
                        p1 = converter.convert();
                        LatLng p2 = latLng.get(m + 1);
                        converter.coord(p2);
                        p2 = converter.convert();
                        float v = AMapUtils.calculateLineDistance(p1, p2);
                        // Segments of 500 m or more are skipped; segments of 100, 600 and 200 m
                        // give 300.
                        if (v < 500) {//某个连串有偏移不计入
                            dataNum += v;
                        }
                    }
                    // A flight summing to 20000 m or more adds neither distance nor time and is
                    // queued for removal from its group.
                    if (dataNum < 20000) {
                        // totalDistance is a field, reset to 0 above before this sum.
                        totalDistance += dataNum;
                        totaltime += mPlanRecord.get(i).getBean().get(j).getFlightime();
                    } else {
                        RemoveList_DataOut.add(mPlanRecord.get(i).getBean().get(j));
                    }
                }
            }
            // Removes each excluded flight from any group holding it and collects groups left
            // empty; a group can be collected more than once, and the contains check below makes
            // the repeats harmless.
            for (int k = 0; k < RemoveList_DataOut.size(); k++) {
                for (int i = 0; i < mPlanRecord.size(); i++) {
                    if (mPlanRecord.get(i).getBean().contains(RemoveList_DataOut.get(k))) {
                        mPlanRecord.get(i).getBean().remove(RemoveList_DataOut.get(k));
                    }
                    if (mPlanRecord.get(i).getBean().size() == 0) {
                        RemovePlanRecord.add(mPlanRecord.get(i));
                    }
                }
            }
            for (int k = 0; k < RemovePlanRecord.size(); k++) {
                if (mPlanRecord.contains(RemovePlanRecord.get(k))) {
                    mPlanRecord.remove(RemovePlanRecord.get(k));
                }
            }
            // Count of kept flights: 10 records with 2 over the limit give 8.
            handler.obtainMessage(2, mAllBean.size() - RemoveList_DataOut.size()).sendToTarget();//合计中的飞行次数
            handler.obtainMessage(3, totaltime).sendToTarget();//合计中的飞行时间
            // totalDistance is boxed to Float here, and case 4 casts it back.
            handler.obtainMessage(4, totalDistance).sendToTarget();//合计中的飞行距离
            RemoveList_DataOut.clear();
            RemovePlanRecord.clear();
            // Message 5, which binds mPlanRecord and shows the list, is sent only when
            // mPHEListAdapter.isExist() returns true.
            if (mPHEListAdapter.isExist()) {
                handler.obtainMessage(5).sendToTarget();//----显示有数据的布局和隐藏空数据的布局
            }
            // List height is recomputed after each data change.
            handler.obtainMessage(6).sendToTarget();//重新设置ListView高度
        } else {
            isData = true;
            handler.obtainMessage(7).sendToTarget();//显示没有数据
        }
        handler.obtainMessage(8).sendToTarget();//刷新结束
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there; the
     * worker thread in UpdateEvent posts messages 2 to 8 because views may be touched only on that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://刷新上传
                    flightRecordPresenter.UploadDownload(page);
                    break;
                case 2://合计中的飞行次数
                    tv_item1.setText(String.valueOf(msg.obj));
                    break;
                case 3://合计中的飞行时间
                    // The int total is split by 60 into two parts: 125 gives getflightTime(2, 5).
                    tv_item3.setText(flightTimeHelper.getflightTime(((int) msg.obj) / 60, ((int) msg.obj) % 60));
                    break;
                case 4://合计中的飞行距离
                    float haha = (float) msg.obj;
                    //公英里
                    String unit = null;
                    // Both branches pass the value unchanged with 0 as the second argument and
                    // differ only in suffix: m below 1000, km from 1000, and ft in both when
                    // showAsInch is set.
                    if (haha < 1000) {
                        unit = "m";
                        if (GlobalVariable.showAsInch) {
                            unit = "ft";
                        }
                        tv_fly_diatance.setText(flightTimeHelper.getfloatMaxDistenseValue(haha, 0) + unit);
                    } else {
                        unit = "km";
                        if (GlobalVariable.showAsInch) {
                            unit = "ft";
                        }
                        tv_fly_diatance.setText(flightTimeHelper.getfloatMaxDistenseValue(haha, 0) + unit);
                    }
                    break;
                case 5:
                    mPHEListAdapter.setData(mPlanRecord, mPHEListView);//处理UID
                    HaveData();//隐藏空数据的UI
                    break;
                case 6:
                    SetListViewHeightUtils.getInstence().initListViewHight(mPHEListView);//设置ListView高度
                    break;
                case 7:
                    No_data2network();//没有数据或者没有网络
                    break;
                case 8:
                    animationHelper.DelayEndAnimation();
                    dialogUtils.cancelWaitDailog();
                    break;
            }
        }
    };

    /**
     * 初始化界面的数据
     */
    private void initData() {
        // Group taps are consumed (return true), so groups don't toggle on tap; the adapter also
        // receives pinned-header updates.
        mPHEListAdapter = new PHEListAdapter(this);
        mPHEListView.setGroupIndicator(null);
        mPHEListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });//设置点击事件无效
        mPHEListView.setAdapter(mPHEListAdapter);
        mPHEListView.setOnHeaderUpdateListener(mPHEListAdapter);

        guideReverseGeocod = new com.evralix.mvp_view.uav_realname_register.GuideReverseGeocod(this);
    }

    @Override
    public void onClick(View v) {
        // Back saves and exits; refresh sends unlogged users to login, reloads when online or
        // isOpen3G is set, and otherwise shows a no-network toast.
        switch (v.getId()) {
            case R.id.iv_title_Setting_Back:
                SaveExit();
                break;
            case R.id.tv_title_right_content:
                if (isLogin()) {//已登录
                    //没有网络不刷新
                    if (isNetworkAvailable() == true || UavStaticVar.isOpen3G == true) {
                        UpdateEvent();
                    } else {
                        dialogUtils.CreateToastDialog(getString(R.string.Label_Record_List_noNetwork));
                    }
                } else {//未登录
                    GoLogin2Register(this);
                }
                break;
        }
    }

    @Override
    public void initLisenter() {
        mIv_Back.setOnClickListener(this);
        mTv_upadte.setOnClickListener(this);
        // Online and logged-in clicks ask the presenter for detail by uid, which arrives in
        // DownloadDetailSuccess; otherwise the detail is built locally from the flight's
        // timestamp.
        mPHEListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                group_recordBean = mPlanRecord.get(groupPosition).getBean();
                int uid = group_recordBean.get(childPosition).getUid();

                if ((isNetworkAvailable() == true || UavStaticVar.isOpen3G == true)
                        && isLogin()) {
                    flightRecordPresenter.UploadDetailedFlightData(uid);
                } else {
                    //把这次的飞行时间戳取出来
                    int time = mPlanRecord.get(groupPosition).getBean().get(childPosition).getTimestamp();
                    initClickData(time);
                }
                return false;
            }
        });
        // Pull mode is DISABLED, so the refresh listener below fires only if the mode is changed.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = page + 1;
                flightRecordPresenter.UploadDownload(page);
            }
        });
    }

    /**
     * 点击详情，绘制详情界面
     */
    private void initClickData(int time) {
        // Detailed rows for one timestamp are merged into one bean by ReplaceDataHelper before the
        // detail screen opens.
        List<PlanRecordBean> bean;
        bean = flightRecordDBManage.queryDetailedData(time);
        YhLog.LogE("bean=" + bean.size());
        ReplaceDataHelper helper = new ReplaceDataHelper();
        DetailFlightRecordBean dataBean = helper.replaceDataBean(bean);
        initFlightData(dataBean);
    }

    /**
     * 没有数据
     */
    public void No_data2network() {
        // Exactly one empty layout is shown: no data when online or isOpen3G is set, no network
        // otherwise; the list is hidden in both cases.
        mll_Empty_nodata.setVisibility((isNetworkAvailable() == true || UavStaticVar.isOpen3G) ? View.VISIBLE : View.GONE);
        mll_Empty_noNetwork.setVisibility((isNetworkAvailable() == true || UavStaticVar.isOpen3G) ? View.GONE : View.VISIBLE);
        mPHEListView.setVisibility(View.GONE);
    }

    /**
     * 有数据
     */
    public void HaveData() {
        mPHEListView.setVisibility(View.VISIBLE);
        mll_Empty_nodata.setVisibility(View.GONE);
        mll_Empty_noNetwork.setVisibility(View.GONE);
    }

    /**
     * 初始化飞行数据
     */
    private void initFlightData(DetailFlightRecordBean dataBean) {
        // Uses the same GPS conversion and 500 m segment filter as ShowLocalData but no 20000 m
        // cap.
        CoordinateConverter converter = new CoordinateConverter(this);
        converter.from(CoordinateConverter.CoordType.GPS);
        ListSpinJson transform = new ListSpinJson();
        List<LatLng> latLng = transform.AmapjsonOrlist(dataBean.getJson());
        for (int i = 0; i < latLng.size() - 1; i++) {
            LatLng p1 = latLng.get(i);
            converter.coord(p1);
            p1 = converter.convert();
            LatLng p2 = latLng.get(i + 1);
            converter.coord(p2);
            p2 = converter.convert();
            float v = AMapUtils.calculateLineDistance(p1, p2);
            if (v < 500) {//距离小于500米
                detailTotalDistance += v;
            }
        }
        Intent intent2 = new Intent(FlightRecordActivity.this, FlightRecordDetailActivity.class);
        intent2.putExtra(PLANRECORDBEAN, dataBean);
        intent2.putExtra(TOTALDISTANCE, detailTotalDistance);
        startActivity(intent2);
        // Slide animation for the detail screen.
        overridePendingTransition(com.evralix.pro2.R.anim.in_from_left, R.anim.out_to_left);
        detailTotalDistance = 0.0f;//还原0
    }

    //--------------------------------网络----------------------------------------------------
    @Override
    public void UploadSuccess(int nCode) {
        // On code 0 the pending upload list is cleared and the current page is downloaded again;
        // any other code shows an upload-failed toast.
        if (nCode == 0) {//保存成功开始刷新界面
            if (mDBUploadAllBean != null) {
                mDBUploadAllBean.clear();
            }
            flightRecordPresenter.UploadDownload(page);
        } else {
            dialogUtils.CreateToastDialog(getString(R.string.Label_Record_Record_UploadFail));
        }
    }

    @Override
    public void DownloadListSuccess(int nCode, List<PlanRecordBean> bean) {
        // Code 0 with data appends the page; code 0 without data shows the empty layout only if
        // nothing was loaded before; -2 means no new data; any other code shows the server error
        // and the empty layout.
        if (nCode == 0) {
            if (bean != null && bean.size() > 0) {//存在新的数据显示/刷新
                HaveData();
                mAllPlanRecordBean.addAll(bean);
                if (mPHEListAdapter.isExist() == true) {
                    // Regroups only this response's records, not the accumulated pages.
                    mPlanRecord = flightRecordDBManage.parse2PlanList(bean);
                    mPHEListAdapter.setData(mPlanRecord, mPHEListView);//处理UID
                    animationHelper.EndAnimation();
                } else {
                    if (mAllPlanRecordBean != null && mAllPlanRecordBean.size() > 0 && mPHEListAdapter.isExist() == false) {
                        // Regroups every page received so far, then ends the pull refresh and
                        // animation.
                        List<PlanRecord> planRecords = flightRecordDBManage.parse2PlanList(mAllPlanRecordBean);
                        mPHEListAdapter.setData(planRecords, mPHEListView);//处理UID
                        mPullToRefreshScrollView.onRefreshComplete();
                        if (animationHelper.isRunAnimation) {
                            animationHelper.DelayEndAnimation();
                        }
                    }
                }
            } else {//下载的数据为空，且之前也没有数据
                if (mAllPlanRecordBean == null || mAllPlanRecordBean.size() == 0) {
                    //没有数据，显示没有数据布局
                    No_data2network();
                }
            }
            // Height is reset after every code-0 response, with or without data.
            SetListViewHeightUtils.getInstence().initListViewHight(mPHEListView);//设置ListView高度
        } else if (nCode == -2) {//没有存在新的数据
            dialogUtils.CreateToastDialog(getString(R.string.Label_Record_Record_NoRefresh));
            mPullToRefreshScrollView.onRefreshComplete();
            if (animationHelper.isRunAnimation) {
                animationHelper.DelayEndAnimation();
            }
            //之前也没有数据
            if (mAllPlanRecordBean == null || mAllPlanRecordBean.size() == 0) {
                //没有数据，显示没有数据布局
                No_data2network();
            }
        } else {
            ToastFactory.toastShort(this, RonStringUtils.getErrorCodeStrRes(nCode));
            No_data2network();
            animationHelper.DelayEndAnimation();
        }
    }

    @Override
    public void DownloadDetailSuccess(int nCode, DetailFlightRecordBean bean) {
        // Code 0 opens the detail screen with the downloaded bean; any other code shows the error
        // toast and opens nothing.
        if (nCode == 0) {
            initFlightData(bean);
        } else {
            ToastFactory.toastShort(this, RonStringUtils.getErrorCodeStrRes(nCode));
            isData = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RequestCode_RecordList:
                UpdateEvent();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        page = 1;
        super.onDestroy();
    }

    /**
     * 是否有网络连接
     */
    public boolean isNetworkAvailable() {
        // 得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) GduApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 去进行判断网络是否连接
        if (manager != null) {
            // Checked through the application context, so the result doesn't depend on this
            // activity's state.
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected() == true) {
                // Being linked to the aircraft counts as offline, so clicks then fall back to
                // local detail data and refresh shows the no-network toast.
                if (GlobalVariable.connType != GlobalVariable.ConnType.MGP03_NONE) {//图传连接
                    return false;//飞机连上图传，但是没必要提示上传
                }
                // Needs both isConnected() and state CONNECTED to return true.
                if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查用户是否登录
     *
     * @return true 已登录 false 未登陆
     */
    public static boolean isLogin() {
        // Logged in means a non-empty token; null or "" counts as logged out.
        String token = GduApplication.getSingleApp().getToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 跳转到登录界面
     */
    public void GoLogin2Register(Activity Activity) {
        // Opened with the given activity, which receives the result under RequestCode.
        Intent it = new Intent(Activity, LoginAndRegisterActivity.class);
        Activity.startActivityForResult(it, RequestCode);
    }

    /**
     * 退出
     */
    public void SaveExit() {
        // RESULT_OK tells the caller the screen closed through the back button.
        setResult(RESULT_OK);
        finish();
    }//SaveExit End
}
